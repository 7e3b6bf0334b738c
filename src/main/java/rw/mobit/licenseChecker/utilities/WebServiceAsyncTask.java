/*
 * Runs one multipart HTTP POST off the main thread and reports the outcome through a
 * NetworkCallBack. onPreExecute shows a progress dialog and calls networkStarted. doInBackground
 * sends the entity to the URL and reads the reply. onPostExecute then dismisses the dialog and
 * calls either networkError or networkSuccess with the stored request id. A failure passes from
 * the background step to the UI step as the string "error".
 */
package rw.mobit.licenseChecker.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import rw.mobit.licenseChecker.R;

public class WebServiceAsyncTask extends AsyncTask<Void, Void, String> {

	private NetworkCallBack mNetworkCallBack;
	private Context mContext;

	private ProgressDialog mProgressDialog;
	private String mURL;
	private MultipartEntity mMultipartEntity;
	/**
	 * Handed back unchanged in networkSuccess so the caller can tell which request replied.
	 */
	private int RequestID;

	public WebServiceAsyncTask(Context mContext,
			NetworkCallBack mNetworkCallBack, String URL,
			MultipartEntity mMultipartEntity, int RequestID) {
		this.mContext = mContext;
		this.mNetworkCallBack = mNetworkCallBack;
		this.mURL = URL;
		this.mMultipartEntity = mMultipartEntity;
		this.mProgressDialog = new ProgressDialog(this.mContext);
		this.RequestID = RequestID;
		this.mProgressDialog.setMessage(mContext.getString(R.string.register_loading));
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = "";
		try {
			Log.d(getClass().getName(), "Post request to " + mURL);

			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mHttpPost = new HttpPost(mURL);
			mHttpPost.addHeader("pragma", "no-cache"); // Disable caching
			mHttpPost.setEntity(mMultipartEntity);

			HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
			HttpEntity resultEntity = mHttpResponse.getEntity();
			InputStream inputStream = resultEntity.getContent();

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuffer stringBuffer = new StringBuffer();

			// Lines are appended without separators and the result is trimmed, so a reply of
			// "ok\n\n" becomes "ok". Any exception, from connecting through reading, replaces the
			// result with "error".
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
			}
			response = stringBuffer.toString();
			response = response.trim();
		} catch (Exception e) {
			Log.d(getClass().getName(), "Error while uploading data", e);
			try {
				response = "error";
			} catch (Exception ex) {
			}
		}
		return response;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.mProgressDialog.show();
		this.mNetworkCallBack.networkStarted();
	}

	@Override
	protected void onPostExecute(String result) {
		this.mProgressDialog.dismiss();
		// A server reply whose trimmed body is exactly "error" also lands here, and cannot be told
		// apart from a failed request.
		if (result.equals("error"))
			this.mNetworkCallBack.networkError();
		else
			this.mNetworkCallBack.networkSuccess(RequestID, result);
		super.onPostExecute(result);
	}
}
