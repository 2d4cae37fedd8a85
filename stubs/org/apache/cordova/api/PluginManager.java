// Stand-in for the plugin manager of the Cordova (PhoneGap) library. There is no JS exec bridge here,
// so each plugin is started as soon as it is added.
package org.apache.cordova.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;

public class PluginManager {
	private final CordovaWebView webView;
	private final CordovaInterface cordova;
	private final Map<String, PluginEntry> entries = new LinkedHashMap<String, PluginEntry>();

	public PluginManager(CordovaWebView webView, CordovaInterface cordova) {
		this.webView = webView;
		this.cordova = cordova;
	}

	/** Registers the entry under its service name and starts its plugin. */
	public void addService(PluginEntry entry) {
		entries.put(entry.getService(), entry);
		entry.createPlugin(webView, cordova);
	}
}
