// Stand-in for the web view class of the Cordova (PhoneGap) library.
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;

public class CordovaWebView extends WebView {
	public final PluginManager pluginManager;

	public CordovaWebView(Context context) {
		super(context);
		CordovaInterface cordova = null;
		if (context instanceof CordovaInterface)
			cordova = (CordovaInterface) context;
		pluginManager = new PluginManager(this, cordova);
	}
}
