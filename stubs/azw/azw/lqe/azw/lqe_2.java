// Stand-in for the plugin base class of the Cordova (PhoneGap) library the app ships with obfuscated
// names.
package azw.azw.lqe.azw;

import azw.azw.lqe.ute;

public class lqe_2 {
	protected azw_2 cordova;
	protected ute webView;

	/** Initialises the plugin. */
	public void a(azw_2 cordova, ute webView) {
		this.cordova = cordova;
		this.webView = webView;
	}
}
