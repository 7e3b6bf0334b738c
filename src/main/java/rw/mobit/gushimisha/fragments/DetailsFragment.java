/*
 * Shows one numbered page of HTML in a WebView. Once the view exists, `init` wires the two font
 * buttons and sets up the WebView. `onActivityCreated` then calls `updateUI`, so `mWebView` is set
 * before the background read hands its result to `onPostExecute`. The page number comes from the
 * "num" argument, and the loaded HTML is edited to drop ", Body" text, extend the style block and
 * add a three-digit heading. The font size is stored through Utils, and each button press moves it
 * by one and reapplies it.
 */
package rw.mobit.gushimisha.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import rw.mobit.gushimisha.MainGushimishaActivity;
import rw.mobit.gushimisha.R;
import rw.mobit.gushimisha.utilities.Utils;

public class DetailsFragment extends Fragment implements View.OnClickListener {
	private ViewGroup mViewGroup;
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating with a null parent drops the root's XML layout params, so full-size params are
		// set by hand.
		mViewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.details_layout, null);
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return mViewGroup;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		updateUI();
		super.onActivityCreated(savedInstanceState);
	}

	private void init() {
		mViewGroup.findViewById(R.id.details_layout_imageView1)
				.setOnClickListener(this);
		mViewGroup.findViewById(R.id.details_layout_imageView2)
				.setOnClickListener(this);

		mWebView = (WebView) mViewGroup
				.findViewById(R.id.details_layout_webView);
		mWebView.getSettings().setDefaultFontSize(
				Utils.getDetailsFontSize(getActivity()));
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new BrowserWebViewClient());
	}

	private void updateUI() {
		// Taken here on the UI thread, as the page may have left its activity before the read runs.
		final FragmentActivity activity = getActivity();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					// Both branches edit the page the same way and differ only in the heading
					// number. Under MainGushimishaActivity the heading is "num" itself, so 5 gives
					// "005". Otherwise it is num - 437, so 440 gives "003". String.replace changes
					// every occurrence. The extra CSS goes just before "</style>", and the heading
					// goes right after "<body>", so a page without those exact tags gets no extra
					// CSS or heading.
					return activity instanceof MainGushimishaActivity ? Utils
							.readFile(
									activity,
									getArguments().getInt("num"))
							.replace(",Body", "")
							.replace(", Body", "")
							.replace("</style>",
									"h3{text-align:center} body{padding-bottom:40px} </style>")
							.replace(
									"<body>",
									"<body>\n<h3>"
											+ String.format(
													 "%03d",
													getArguments().getInt("num"))
											+ "</h3>") : Utils
							.readFile(
									activity,
									getArguments().getInt("num"))
							.replace(",Body", "")
							.replace(", Body", "")
							.replace("</style>",
									"h3{text-align:center} body{padding-bottom:40px} </style>")
							.replace(
									"<body>",
									"<body>\n<h3>"
											+ String.format(
													 "%03d",
													(getArguments().getInt("num") - 437))
											+ "</h3>");
				} catch (Resources.NotFoundException e) {
					// Every catch does the same thing: it logs, pops the back stack and returns a
					// fixed error page, which `onPostExecute` still loads.
					Log.d(getClass().getName(), "Error ", e);
					getFragmentManager().popBackStack();
					return "<html><body><center><h1>Error</h1></center></body></html>";
				} catch (IllegalAccessException e) {
					Log.d(getClass().getName(), "Error ", e);
					getFragmentManager().popBackStack();
					return "<html><body><center><h1>Error</h1></center></body></html>";
				} catch (IllegalArgumentException e) {
					Log.d(getClass().getName(), "Error ", e);
					getFragmentManager().popBackStack();
					return "<html><body><center><h1>Error</h1></center></body></html>";
				} catch (IOException e) {
					Log.d(getClass().getName(), "Error ", e);
					getFragmentManager().popBackStack();
					return "<html><body><center><h1>Error</h1></center></body></html>";
				} catch (Exception e) {
					Log.d(getClass().getName(), "Error ", e);
					getFragmentManager().popBackStack();
					return "<html><body><center><h1>Error</h1></center></body></html>";
				}
			}

			// Runs on the UI thread. The asset base URL lets relative links in the page resolve
			// against the app's assets.
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mWebView.loadDataWithBaseURL("file:///android_asset", result,
						"text/html", "UTF-8", null);
			};
		}.execute();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.details_layout_imageView1:
			decreaseTextSize();
			break;
		case R.id.details_layout_imageView2:
			increaseTextSize();
			break;
		}
	}

	/**
	 * Stores the size minus one, then reads the stored value back, so the WebView always shows
	 * whatever Utils kept.
	 */
	private void decreaseTextSize() {
		Utils.setDetailsFontSize(getActivity(),
				Utils.getDetailsFontSize(getActivity()) - 1);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultFontSize(Utils.getDetailsFontSize(getActivity()));
	}

	/**
	 * Same as `decreaseTextSize` but one point larger, for example 16 becomes 17.
	 */
	private void increaseTextSize() {
		Utils.setDetailsFontSize(getActivity(),
				Utils.getDetailsFontSize(getActivity()) + 1);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultFontSize(Utils.getDetailsFontSize(getActivity()));
	}

	/**
	 * Of these overrides, only `shouldOverrideUrlLoading` changes behaviour. It loads every link
	 * in this same WebView and returns true so nothing else handles it. The other overrides just
	 * call super.
	 */
	public class BrowserWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
