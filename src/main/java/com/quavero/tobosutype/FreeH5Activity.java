/*
 * Opens a fixed quote web page in a WebView with JavaScript enabled.
 */
package com.quavero.tobosutype;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 免费报价网页
 */
public class FreeH5Activity extends Activity {
	private WebView wv_free_h5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_h5);
		wv_free_h5 = (WebView) findViewById(R.id.wv_free_h5);
		wv_free_h5.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an external browser.
		wv_free_h5.setWebViewClient(new WebViewClient());
		wv_free_h5.loadUrl("http://m.decorhub.example/?channel=product&subchannel=android&chcode=android");
	}
}
