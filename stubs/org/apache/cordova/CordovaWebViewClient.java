// Stand-in for the WebViewClient of the Cordova (PhoneGap) library.
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	protected final CordovaActivity cordova;

	public CordovaWebViewClient(CordovaActivity cordova) {
		this.cordova = cordova;
	}

	/** The web view loads every url itself. */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		cordova.spinnerStop();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		cordova.onReceivedError(errorCode, description, failingUrl);
	}
}
