// Stand-in for the plugin base class of the Cordova (PhoneGap) library.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;

public class CordovaPlugin {
	protected CordovaInterface cordova;
	protected CordovaWebView webView;

	/** Initialises the plugin. */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}
}
