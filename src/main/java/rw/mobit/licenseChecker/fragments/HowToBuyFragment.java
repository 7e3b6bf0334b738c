/*
 * Shows purchase instructions fetched from the license web service in a WebView, with two image
 * buttons that shrink or grow the text. The page is requested once the activity is created, and
 * the returned HTML is loaded directly; a network failure loads a fixed error page instead. The
 * font size is read and written through MobitLicenseCheckerUtils, and init applies the current
 * value each time the view is built.
 */
package rw.mobit.licenseChecker.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import rw.mobit.licenseChecker.R;
import rw.mobit.licenseChecker.utilities.MobitLicenseCheckerUtils;
import rw.mobit.licenseChecker.utilities.NetworkCallBack;
import rw.mobit.licenseChecker.utilities.WebServiceAsyncTask;

public class HowToBuyFragment extends Fragment implements NetworkCallBack, View.OnClickListener {
	private ViewGroup mViewGroup;
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup= (ViewGroup) inflater.inflate(R.layout.how_to_buy_layout, null, false);
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return mViewGroup;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// init runs here so mWebView is set before onActivityCreated starts the request whose
		// reply is written into it.
		init();
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The request is started only after the view exists, so networkSuccess and networkError
		// find mWebView assigned.
		howToBuy();
		super.onActivityCreated(savedInstanceState);
	}
	
	private void init(){
		mWebView= (WebView) mViewGroup.findViewById(R.id.how_to_buy_webView);
		mWebView.getSettings().setDefaultFontSize(MobitLicenseCheckerUtils.getDetailsFontSize(getActivity()));
		mWebView.setBackgroundColor(Color.WHITE);
		// JavaScript is enabled so scripts in the returned HTML can run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Routes link clicks through BrowserWebViewClient, which keeps them inside this WebView.
		mWebView.setWebViewClient(new BrowserWebViewClient());
		
		mViewGroup.findViewById(R.id.how_to_buy_layout_imageView1).setOnClickListener(this);
		mViewGroup.findViewById(R.id.how_to_buy_layout_imageView2).setOnClickListener(this);
	}

	
	private void howToBuy() {
		try {
			MultipartEntity mMultipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			//Other params
			for (int i = 0; i < Math.min(getResources().getStringArray(R.array.params_buy).length, getResources().getStringArray(R.array.values_buy).length); i++) {
				mMultipartEntity.addPart(getResources().getStringArray(R.array.params_buy)[i], new StringBody(getResources().getStringArray(R.array.values_buy)[i], Charset.forName("UTF-8")));
			}

			// The only request this fragment makes, so networkSuccess never looks at the id.
			WebServiceAsyncTask mWebServiceAsyncTask = new WebServiceAsyncTask(getActivity(), this, getString(R.string.web_service_basic_url) + getString(R.string.web_service_license_checker_file), mMultipartEntity, 0);
			mWebServiceAsyncTask.execute();
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error while posting data", e);
		}
	}
	
	/**
	 * Nothing is shown while loading; the WebView keeps whatever it displayed before.
	 */
	@Override
	public void networkStarted() {
	}

	@Override
	public void networkSuccess(int requestID, String response) {
		// A null or empty reply leaves the WebView unchanged and shows no error page.
		if (response!= null && response.length()>0)
			{
			// The app's asset folder is the base URL, so relative references in the reply resolve
			// against bundled assets.
			mWebView.loadDataWithBaseURL("file:///android_asset", response, "text/html", "UTF-8", null);
			}
	}

	@Override
	public void networkError() {
		// Fixed page loaded when the request fails.
		String mFailMessage= "<html><body><center><h1>Akabazo k'itumanaho!</h1></center></body></html>";
		mWebView.loadDataWithBaseURL("file:///android_asset", mFailMessage, "text/html", "UTF-8", null);
	}
	
	/**
	 * Every callback except shouldOverrideUrlLoading simply defers to the default WebViewClient.
	 */
	public class BrowserWebViewClient extends WebViewClient
	{
		@Override
		public void	onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
		}
		
		@Override
		public void	onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void	onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale){
			super.onScaleChanged(view, oldScale, newScale);
		}
		
		@Override
		public boolean	shouldOverrideUrlLoading(WebView view, String url){
			// Loading the URL in the same view and returning true keeps all navigation inside this
			// WebView.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two image views are registered, so any click that is not imageView1 comes from
		// imageView2 and grows the text.
		if (v.getId()==R.id.how_to_buy_layout_imageView1)
			decreaseTextSize();
		else
			increaseTextSize();
	}

	private void decreaseTextSize() {
		// The new size is stored first and then read back, so the WebView gets whatever the store
		// returns. No bound is applied here; for example, 12 becomes 11 and then 10 on repeated
		// clicks.
		MobitLicenseCheckerUtils.setDetailsFontSize(getActivity(), MobitLicenseCheckerUtils.getDetailsFontSize(getActivity())-1);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultFontSize(MobitLicenseCheckerUtils.getDetailsFontSize(getActivity()));
	}
	
	private void increaseTextSize() {
		// Same store-then-read order as decreaseTextSize; for example, 12 becomes 13.
		MobitLicenseCheckerUtils.setDetailsFontSize(getActivity(), MobitLicenseCheckerUtils.getDetailsFontSize(getActivity())+1);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultFontSize(MobitLicenseCheckerUtils.getDetailsFontSize(getActivity()));
	}
}
