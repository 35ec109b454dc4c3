/*
 * Shows a web page whose URL comes from the redirect extra of the launching intent, and watches
 * its navigations for a js-call: URL. The rest of that URL is URL-decoded as UTF-8 and parsed as
 * JSON. A non-empty vcode under params opens the voucher detail screen and finishes this activity.
 * Retry reloads the same URL, and Flurry sessions are opened in onStart and closed in onStop.
 */
package com.zentetix.v2.androidlib;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.R;

import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalWebView extends ZenteTixActivity {
	/**
	 * Holds the last callback value seen by parseVcodeJSON, or empty if none was seen.
	 */
	private String voucherViewType = "";

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout_scrollable, R.id.web_view_layout);
		overridePendingTransition(R.anim.slide_in_left, 0);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {

		if (null != mBackButton) {
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
		}
		tvRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateUI();
			}
		});
		webView = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		// The result comes back only through a js-call: navigation, which shouldOverrideUrlLoading
		// handles.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webView.setWebViewClient(new WebClient());
        Log("REDIRECT URL: "+in.getStringExtra("redirect"));
		webView.loadUrl(in.getStringExtra("redirect"));

	}
    /**
     * The retry path shows the progress bar and reloads the redirect URL. onPageFinished or
     * onReceivedError dismisses the bar.
     */
    private void updateUI() {
    	showDialog();
    	if(null!=webView) {
    		webView.loadUrl(in.getStringExtra("redirect"));
    	}
    }
	private class WebClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			dissmissDialog();
			if (!haveNet)
				handleExceptions(webView, offlineBody, pBarLayout, "nodata");
			else
				handleExceptions(webView, offlineBody, pBarLayout, "nonet");
		}

		@Override
		public void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			Log("WEB VIEW LOADED");
			if(!haveNet) {
    			handleExceptions(webView, offlineBody,
						pBarLayout, "nodata");
    	    }
			dissmissDialog();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlConection) {
			Log("URL CON: "+urlConection);
			
			// The page reports the payment result as a URL-encoded JSON after "js-call:"
			if(!TextUtils.isEmpty(urlConection) && urlConection.contains("js-call:")) {
				// For every js-call: URL the view is hidden and true is returned, whether or not a
				// vcode is found, so the WebView never loads that URL.
				webView.setVisibility(View.GONE);
				String s = urlConection.replace("js-call:", "");
				try {
				    // For js-call:%7B%22params%22%3A%7B%22vcode%22%3A%22A1%22%7D%7D the decoded
				    // text is {"params":{"vcode":"A1"}}, and parseVcodeJSON returns A1.
				    String s1 = URLDecoder.decode(s, "UTF-8");
				    String vcode = parseVcodeJSON(s1);
				    if(StringsUtils.isNotEmpty(vcode)) {
				    	Intent intent = new Intent(mContext, Class.forName("com.zentetix.v2.activities.vouchers.VoucherDetailActivity"));
						intent.putExtra("vcode", vcode);
						
						startActivity(intent);
						finish();
					}
				    
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
				
        		
			}
			// Any other URL returns false, so the WebView loads it normally.
			return false;

		}
	}

	/**
	 * Scans top-level keys, ignoring case: callback sets voucherViewType, and params is read as an
	 * object whose vcode key gives the result. Later matching keys overwrite earlier ones.
	 * Malformed JSON, or params that is not an object, returns whatever vcode was found before the
	 * failure, which is often empty.
	 */
	private String parseVcodeJSON(final String jsonString) {
		String vcode = "";
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			Iterator<String> keys = jsonObj.keys();
			JSONObject paramObj;

			while (keys.hasNext()) {
				String currentKey = keys.next();
				if (!TextUtils.isEmpty(currentKey)) {

					if (currentKey.equalsIgnoreCase("callback")) {
						voucherViewType = jsonObj.optString(currentKey);
						Log("VIEW TYPE: "+voucherViewType);
					} else if (currentKey.equalsIgnoreCase("params")) {
						paramObj = jsonObj.getJSONObject(currentKey);
						Iterator<String> paramKeys = paramObj.keys();
						while (paramKeys.hasNext()) {
							String key = paramKeys.next();
							if (!TextUtils.isEmpty(key) && key.equalsIgnoreCase("vcode")) {
								vcode = paramObj.optString(key);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vcode;
	}
	private void showDialog() {
		showPBar();
	}
	private void dissmissDialog() {
		dismissPBar();
	}
	@Override
	public void onBackPressed() {
    	super.onBackPressed();
    	// Pairs with the slide_in_left entry animation set in onCreate.
    	overridePendingTransition(0, R.anim.slide_out_right);
	}
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
}
