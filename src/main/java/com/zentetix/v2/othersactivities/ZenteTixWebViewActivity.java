package com.zentetix.v2.othersactivities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.widgets.R;

/*
 * @Project ZenteTix
 * @Description Web view screen.
 */
public class ZenteTixWebViewActivity extends ZenteTixActivity{
	
	private WebView webView; //WebView to get data from a url

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_view_layout, R.id.web_view_layout);
	
		// The layout must be set first, because the content setup looks up views from it.
		onCreateContentView();
		
	}
	
	/*
	 * @see com.zentetix.v2.androidlib.ZenteTixActivity#onCreateContentView()
	 */
	@Override
	public void onCreateContentView() {
		//Override - Override content view when first loading
		
		mBackButton.setVisibility(View.GONE);
		
		//get config options and set values and stuff
		if(isFromDashBoard && mBackButton!=null){
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
			if(isFromDashBoard){
				mBackButton.setIcon("f00a");
			}
		}
		
		mMenuButton.setVisibility(View.GONE);
		mMenuButton.setIcon("f0c9");
		
		setVisibilityOfLeftMenu();
		
		// Tapping retry reloads the configured page and shows the progress bar again.
		tvRetry.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				updateUI();
			}
		});
		
		webView = (WebView)findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled, and the page may open new windows without a user gesture.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.setWebViewClient(new WebClient());
		// If no credits page URL is configured, nothing is loaded and the WebView stays blank.
		if(IPConstants.app_settings.containsKey("app_std_credits_page_url")){
			webView.loadUrl(IPConstants.app_settings.get("app_std_credits_page_url"));
		}
		
	}
	
	/*
	 * Reloads the page, e.g. after a retry following an error.
	 */
	private void updateUI(){
		// The progress bar is dismissed again either in onPageFinished or in onReceivedError.
		showDialog();
		if(webView!=null && IPConstants.app_settings.containsKey("app_std_credits_page_url")){
			webView.loadUrl(IPConstants.app_settings.get("app_std_credits_page_url"));
		}
	}
	
	/*
	 * Method to show Dialog
	 */
	private void showDialog(){
		showPBar();
	}
	
	/*
	 * Method to dismiss dialog
	 */
	private void dissmissDialog(){
		dismissPBar();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zentetix.v2.androidlib.ZenteTixActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/*
	 * Inner class to handler web events
	 */
	private class WebClient extends WebViewClient{
		
		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
			// The error view is "nonet" when there is no connection and "nodata" when the network
			// is up but the load still failed.
			dissmissDialog();
			if(!haveNet){
				handleExceptions(webView,offlineBody, pBarLayout,"nonet");
			}else{
				handleExceptions(webView,offlineBody, pBarLayout,"nodata");
			}
		}
		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			Log("WEB VIEW LOADED");
			// A page that finishes while offline is still replaced by the offline view.
			if(!haveNet){
				handleExceptions(webView,offlineBody, pBarLayout,"nonet");
			}
			dissmissDialog();
			
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlConection) {
			Log("URL CON: "+urlConection);
			// Returning false lets the WebView load every link itself, so navigation stays inside
			// this screen.
			return false;
		}
	}
}
