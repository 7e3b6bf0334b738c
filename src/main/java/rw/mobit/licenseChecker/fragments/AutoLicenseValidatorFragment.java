/*
 * Validates the license without a typed key. A button press posts the device IDs to the license
 * web service and expects back a JSON array of records. If any records arrive, a second request
 * posts the first record's key. Both requests go to the same URL and are told apart by the request
 * id 0 or 1 handed to WebServiceAsyncTask, which networkSuccess branches on. Results reach the
 * host activity through OnLicenseCheckerListener: allow when authorized, dontAllow after a dialog
 * on refusal or unreadable data, and appError on other failures.
 */
package rw.mobit.licenseChecker.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rw.mobit.licenseChecker.R;
import rw.mobit.licenseChecker.listeners.OnLicenseCheckerListener;
import rw.mobit.licenseChecker.utilities.MobitLicenseCheckerUtils;
import rw.mobit.licenseChecker.utilities.NetworkCallBack;
import rw.mobit.licenseChecker.utilities.WebServiceAsyncTask;

public class AutoLicenseValidatorFragment extends Fragment implements NetworkCallBack, View.OnClickListener {
	private ViewGroup mViewGroup;
	private OnLicenseCheckerListener mOnLicenseCheckerListener;
	/**
	 * Records parsed from the latest id-0 reply. It is cleared before each parse so keys from an
	 * earlier reply never carry over, and only the first record is used.
	 */
	private List<JSONObject> mList;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnLicenseCheckerListener, otherwise this cast throws
		// ClassCastException on attach.
		mOnLicenseCheckerListener= (OnLicenseCheckerListener) activity;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so full-size layout params are set by hand.
		mViewGroup= (ViewGroup) inflater.inflate(R.layout.auto_license_validator_layout, null, false);
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return mViewGroup;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init();
		super.onViewCreated(view, savedInstanceState);
	}

	private void init(){
		// Created in onViewCreated, so the list exists before any click can start a request.
		mList= new ArrayList<JSONObject>();
		mViewGroup.findViewById(R.id.auto_license_validator_button).setOnClickListener(this);
	}
	
	private void fetchLicense() {
		try {
			MultipartEntity mMultipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			//IMEI
			mMultipartEntity.addPart(getString(R.string.param_IMEI), new StringBody(MobitLicenseCheckerUtils.getDeviceIDs(getActivity()),Charset.forName("UTF-8")));
	
			//Other params
			for (int i = 0; i < Math.min(getResources().getStringArray(R.array.params_activate_fetch).length, getResources().getStringArray(R.array.values_activate_fetch).length); i++) {
				mMultipartEntity.addPart(getResources().getStringArray(R.array.params_activate_fetch)[i], new StringBody(getResources().getStringArray(R.array.values_activate_fetch)[i], Charset.forName("UTF-8")));
			}

			// Tagged 0, which networkSuccess treats as the reply listing this device's records.
			WebServiceAsyncTask mWebServiceAsyncTask = new WebServiceAsyncTask(getActivity(), this, getString(R.string.web_service_basic_url) + getString(R.string.web_service_license_checker_file), mMultipartEntity, 0);
			mWebServiceAsyncTask.execute();
		} catch (Exception e) {
			// A failure while building the request is only logged. No listener method runs, so the
			// screen does not change.
			Log.e(getClass().getName(), "Error while posting data", e);
		}
	}

	@Override
	public void networkStarted() {
	}

	@Override
	public void networkSuccess(int requestID, String response) {
		
		// A null reply in either phase ends in appError.
		if (response!= null)
			{

		if (requestID==0)
		try {
		// The id-0 reply must be a JSON array of objects. Anything else throws JSONException and
		// lands in the dialog further down.
		JSONArray mJsonArray= new JSONArray(response);
			mList.clear();
			for (int i = 0; i < mJsonArray.length(); i++) 
				{
				mList.add(mJsonArray.getJSONObject(i));
				}
			
		// An empty array means no record for this device: the raw reply is shown, and OK leads to
		// dontAllow.
		if ( mList.size()>0)
		{
			//Send Request
			MultipartEntity mMultipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			//IMEI
			mMultipartEntity.addPart(getString(R.string.param_IMEI), new StringBody(MobitLicenseCheckerUtils.getDeviceIDs(getActivity()),Charset.forName("UTF-8")));
			
			//Key
			mMultipartEntity.addPart(getString(R.string.param_KEY), new StringBody(mList.get(0).getString(getString(R.string.json_key)),Charset.forName("UTF-8")));
				
			//Other params
			for (int i = 0; i < Math.min(getResources().getStringArray(R.array.params_activate).length, getResources().getStringArray(R.array.values_activate).length); i++) {
				mMultipartEntity.addPart(getResources().getStringArray(R.array.params_activate)[i], new StringBody(getResources().getStringArray(R.array.values_activate)[i], Charset.forName("UTF-8")));
			}

			// Tagged 1 so the answer is routed to the authorized/unauthorized check below.
			WebServiceAsyncTask mWebServiceAsyncTask = new WebServiceAsyncTask(getActivity(), this, getString(R.string.web_service_basic_url) + getString(R.string.web_service_license_checker_file), mMultipartEntity, 1);
			mWebServiceAsyncTask.execute();
		}else
		{
			AlertDialog.Builder mBuilder= new AlertDialog.Builder(getActivity());
			mBuilder.setMessage ( response);
			mBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mOnLicenseCheckerListener.dontAllow();
				}
			});
			
		mBuilder.show();
			
		}
			
			
		} catch (JSONException e) {
			AlertDialog.Builder mBuilder= new AlertDialog.Builder(getActivity());
			mBuilder.setMessage ( response);
			mBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mOnLicenseCheckerListener.dontAllow();
				}
			});
			
		mBuilder.show();
			Log.d(getClass().getName(), "Error while parsing json object", e);
			
		} catch (UnsupportedEncodingException e) {
			mOnLicenseCheckerListener.appError();
			Log.d(getClass().getName(), "Error while parsing json object", e);
		}
		else		
		if (requestID==1)
		{
			// The reply is lowercased and matched by prefix, so the resource strings only match
			// when written in lowercase. For example, a reply "ABC..." matches a resource "abc".
			if (response.toLowerCase().startsWith(getString(R.string.license_checker_authorized)))
				mOnLicenseCheckerListener.allow();
			else
			if (response.toLowerCase().startsWith(getString(R.string.license_checker_unauthorized)))
			{
				AlertDialog.Builder mBuilder= new AlertDialog.Builder(getActivity());
				mBuilder.setMessage ( response);
				mBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mOnLicenseCheckerListener.dontAllow();
					}
				});
				
			mBuilder.show();
			
			}
			else
				mOnLicenseCheckerListener.appError();
			
		}
		
			}
		else		
			{
				mOnLicenseCheckerListener.appError();
			}
		
	}

	@Override
	public void networkError() {
		// A network failure in either phase reaches the host as appError.
		mOnLicenseCheckerListener.appError();
	}

	@Override
	public void onClick(View v) {
		fetchLicense();
	}
	
}
