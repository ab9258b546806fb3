/*
 * Loads the address from the urlMobileWeb string resource into a JavaScript-enabled WebView when
 * the screen is created.
 */
package com.torvalio.m85pro.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvalio.m85pro.R;
import com.torvalio.m85pro.utility.Utility;

public class MobileWebActivity extends AbstractActivity {
	
	private WebView mWebView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_web);
		
		// 모바일 웹 (로그인 쿠키 사용), 링크는 웹뷰 안에서 엽니다.
		this.mWebView = findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getString(R.string.urlMobileWeb));
	}
	
	@Override
	public void onBackPressed() {
		// Back steps back one page while the WebView has history, and falls through to the exit
		// dialog only once nothing is left to go back to.
		if(mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			Utility.showExitDialog(this);
		}
	}
}
