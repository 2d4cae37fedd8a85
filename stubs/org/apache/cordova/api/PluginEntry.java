// Stand-in for the plugin entry of the Cordova (PhoneGap) library. TradeActivity overrides
// createPlugin() to create its plugins.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;

public class PluginEntry {
	private final String service;

	/** The plugin instance, once created. */
	public CordovaPlugin plugin;

	public PluginEntry(String service, String pluginClass, boolean onload) {
		this.service = service;
	}

	public String getService() {
		return service;
	}

	/** The plugin, created and initialised by the subclass. */
	public CordovaPlugin createPlugin(CordovaWebView webView, CordovaInterface cordova) {
		// Unlike Cordova, builds nothing from pluginClass.
		return plugin;
	}
}
