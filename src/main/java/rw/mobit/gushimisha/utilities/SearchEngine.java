/*
 * Background task that scans numbered raw text resources for a keyword and sends the matches to an
 * OnSearchListener. The caller sets the token, made of comma-separated start~end ranges, and the
 * keyword before calling execute. onPreExecute adds up the range sizes for onStart. doInBackground
 * reads each resource in the ranges line by line, and publishProgress carries either a JSONObject
 * match or an Integer count onto the UI thread. Completion reports onFinish and cancellation
 * reports onCancel; as an AsyncTask, each instance can be executed once.
 */
package rw.mobit.gushimisha.utilities;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

import org.json.JSONObject;

import rw.mobit.gushimisha.MainAgakizaActivity;
import rw.mobit.gushimisha.R;

public class SearchEngine extends AsyncTask<Void, Object, Void> {

	private FragmentActivity context;
	private OnSearchListener mOnSearchListener;
	private String token, keyWord;

	public SearchEngine(FragmentActivity context, OnSearchListener onSearchListener) {
		this.setContext(context);
		this.mOnSearchListener = onSearchListener;
	}

	@Override
	protected void onPostExecute(Void result) {
		mOnSearchListener.onFinish();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		// The total is the number of entries across all ranges, which equals the number of counter
		// updates doInBackground publishes. For "3~5,9~9" it is (5-3+1)+(9-9+1)=4. A range that
		// does not split into exactly two parts adds 0.
		StringTokenizer mTokenizer = new StringTokenizer(getToken(), ",");
		StringTokenizer mSubTokenizer = null;
		int max = 0;
		int count = mTokenizer.countTokens();
		// Both branches add up the same sums; the else branch reads the single range directly.
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				mSubTokenizer = new StringTokenizer(mTokenizer.nextToken(), "~");
				if (mSubTokenizer.countTokens() == 2) {
					int start = Integer.valueOf(mSubTokenizer.nextToken());
					int end = Integer.valueOf(mSubTokenizer.nextToken());
					max = max + ((end - start) + 1);
				}
			}
		} else {
			mSubTokenizer = new StringTokenizer(mTokenizer.nextToken(), "~");
			if (mSubTokenizer.countTokens() == 2) {
				int start = Integer.valueOf(mSubTokenizer.nextToken());
				int end = Integer.valueOf(mSubTokenizer.nextToken());
				max = max + ((end - start) + 1);
			}
		}
		mOnSearchListener.onStart(max);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Values are typed Object so that one channel carries both matches and counters; the
		// runtime type picks the callback.
		if (values[0] instanceof JSONObject)
			mOnSearchListener.onMatch((JSONObject) values[0]);
		else if (values[0] instanceof Integer)
			mOnSearchListener.onProgress((Integer) values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected Void doInBackground(Void... params) {
		StringTokenizer mTokenizer = new StringTokenizer(getToken(), ",");
		StringTokenizer mSubTokenizer = null;
		int compt = 0;
		int count = mTokenizer.countTokens();
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				mSubTokenizer = new StringTokenizer(mTokenizer.nextToken(), "~");
				if (mSubTokenizer.countTokens() == 2) {
					int start = Integer.valueOf(mSubTokenizer.nextToken());
					int end = Integer.valueOf(mSubTokenizer.nextToken());
					for (int j = start; j <= end; j++) {
						try {
							JSONObject mJsonObject = new JSONObject();
							// Raw files are looked up by their 1-based position in R.raw
							Field[] mFields = R.raw.class.getDeclaredFields();
							BufferedReader buffreader = new BufferedReader(new InputStreamReader(getContext().getResources().openRawResource(mFields[j - 1].getInt(null)), "UTF-8"), 8000);
							String line = null;
							String lineTrim = null;
							String lineTrimLow = null;
							String keyWordTrimLow = null;
							int startIndex = -1;
							String replace = null;
							StringBuilder mStringBuilder = new StringBuilder();
							while ((line = buffreader.readLine()) != null) {
								lineTrim = line.trim();
								lineTrimLow = lineTrim.toLowerCase();
								// The line and keyword are both trimmed and lower-cased, so case
								// and surrounding spaces do not affect the match.
								keyWordTrimLow = getKeyWord().trim().toLowerCase();
								if (lineTrimLow.contains(keyWordTrimLow)) {
									startIndex = lineTrimLow.indexOf(keyWordTrimLow);
									// Only the first match's original-case text is wrapped,
									// together with every identical-case copy of it. With the
									// keyword "amahoro", the line "Amahoro n'amahoro" becomes
									// "<b>Amahoro</b> n'amahoro".
									replace = lineTrim.substring(startIndex, startIndex + keyWordTrimLow.length());
									// Matching lines of one entry are joined with no separator
									// into a single text.
									mStringBuilder.append(lineTrim.replace(replace, "<b>" + replace + "</b>"));
								}
							}
							buffreader.close();
							// Only entries with at least one matching line are published. num is
							// the resource position j, lowered by 437 when the context is
							// MainAgakizaActivity.
							if (mStringBuilder.length() > 0) {
								if (getContext() instanceof MainAgakizaActivity)
									mJsonObject.put("num", j - 437);
								else
									mJsonObject.put("num", j);
								mJsonObject.put("text", mStringBuilder.toString());
								publishProgress(mJsonObject);
							}
						} catch (Resources.NotFoundException e) {
							// Failures are logged per entry and the loop moves on, so one
							// unreadable resource does not end the scan.
							Log.d(getClass().getName(), "NotFoundException", e);
						} catch (IllegalAccessException e) {
							Log.d(getClass().getName(), "IllegalAccessException", e);
						} catch (IllegalArgumentException e) {
							Log.d(getClass().getName(), "IllegalArgumentException", e);
						} catch (IOException e) {
							Log.d(getClass().getName(), "IOException", e);
						} catch (Exception e) {
							Log.d(getClass().getName(), "Exception", e);
						}
						// The counter advances after the try, even for entries that failed, so the
						// final value reaches the max given to onStart.
						publishProgress(++compt);
					}
				}
			}
		} else {
			mSubTokenizer = new StringTokenizer(mTokenizer.nextToken(), "~");
			if (mSubTokenizer.countTokens() == 2) {
				int start = Integer.valueOf(mSubTokenizer.nextToken());
				int end = Integer.valueOf(mSubTokenizer.nextToken());
				for (int j = start; j <= end; j++) {
					try {
						JSONObject mJsonObject = new JSONObject();
						Field[] mFields = R.raw.class.getDeclaredFields();
						BufferedReader buffreader = new BufferedReader(new InputStreamReader(getContext().getResources().openRawResource(mFields[j - 1].getInt(null)), "UTF-8"), 8000);
						String line = null;
						int startIndex = -1;
						String replace = null;
						StringBuilder mStringBuilder = new StringBuilder();
						while ((line = buffreader.readLine()) != null) {
							// Here the keyword is only lower-cased, not trimmed; SearchFragment
							// passes it already trimmed.
							if (line.trim().toLowerCase().contains(getKeyWord().toLowerCase())) {
								startIndex = (line.trim().toLowerCase()).indexOf(getKeyWord().toLowerCase());
								replace = line.trim().substring(startIndex, startIndex + getKeyWord().length());
								mStringBuilder.append(line.trim().replace(replace, "<b>" + replace + "</b>"));
							}
						}
						buffreader.close();
						if (mStringBuilder.length() > 0) {
							if (getContext() instanceof MainAgakizaActivity)
								mJsonObject.put("num", j - 437);
							else
								mJsonObject.put("num", j);
							mJsonObject.put("text", mStringBuilder.toString());
							publishProgress(mJsonObject);
						}
					} catch (Resources.NotFoundException e) {
						Log.d(getClass().getName(), "NotFoundException", e);
					} catch (IllegalAccessException e) {
						Log.d(getClass().getName(), "IllegalAccessException", e);
					} catch (IllegalArgumentException e) {
						Log.d(getClass().getName(), "IllegalArgumentException", e);
					} catch (IOException e) {
						Log.d(getClass().getName(), "IOException", e);
					} catch (Exception e) {
						Log.d(getClass().getName(), "Exception", e);
					}
					publishProgress(++compt);
				}
			}
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after a cancel, so the listener gets
		// onCancel rather than onFinish.
		super.onCancelled();
		mOnSearchListener.onCancel();
	}

	public FragmentActivity getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(FragmentActivity context) {
		this.context = context;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	/**
	 * Every callback runs on the UI thread: onStart comes from onPreExecute, onMatch and
	 * onProgress from onProgressUpdate, onFinish from onPostExecute and onCancel from onCancelled.
	 */
	public static interface OnSearchListener {

		void onStart(int max);
		
		void onMatch(JSONObject mJsonObject);
		
		void onProgress(int progress);
		
		void onFinish();

		void onCancel();
	}
}
