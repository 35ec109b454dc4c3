package com.zentetix.v2.activities.loginregistration;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.R;

/**
 * The terms and conditions of a registration form: the page of the extra terms_url in a web view
 * (RegistrationViewActivity opens it from the form's terms link).
 */
public class TermsAndConditionActivity extends ZenteTixActivity {

	private WebView webView;
	private String termsUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout, R.id.web_view_layout);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(backListener);
		termsUrl = getIntent().getStringExtra("terms_url");

		tvRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissPBar();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				handleExceptions(webView, offlineBody, pBarLayout, haveNetConnection() ? "nodata" : "nonet");
			}
		});
		load();
	}

	private void load() {
		if (StringsUtils.isEmpty(termsUrl)) {
			handleExceptions(webView, offlineBody, pBarLayout, "nodata");
		} else if (!haveNetConnection()) {
			handleExceptions(webView, offlineBody, pBarLayout, "nonet");
		} else {
			offlineBody.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			showPBar();
			webView.loadUrl(termsUrl);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
