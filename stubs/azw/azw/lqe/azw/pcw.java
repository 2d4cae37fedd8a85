// Stand-in for the plugin entry of the Cordova (PhoneGap) library the app ships with obfuscated
// names. TradeActivity overrides a() to create its plugins.
package azw.azw.lqe.azw;

import azw.azw.lqe.ute;

public class pcw {
	private final String service;

	/** The plugin instance, once created. */
	public lqe_2 b;

	public pcw(String service, String pluginClass, boolean onload) {
		this.service = service;
	}

	public String getService() {
		return service;
	}

	/** The plugin, created and initialised by the subclass. */
	public lqe_2 a(ute webView, azw_2 cordova) {
		return b;
	}
}
