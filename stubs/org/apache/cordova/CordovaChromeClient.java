// Stand-in for the WebChromeClient of the Cordova (PhoneGap) library.
package org.apache.cordova;

import android.webkit.WebChromeClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaChromeClient extends WebChromeClient {
	protected final CordovaInterface cordova;
	protected final CordovaWebView appView;

	/**
	 * Overrides nothing, so page alerts and prompts get WebChromeClient's defaults; Cordova's
	 * client uses prompts to pass page calls to plugins.
	 */
	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.appView = webView;
	}
}
