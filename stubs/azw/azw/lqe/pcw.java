// Stand-in for the WebChromeClient of the Cordova (PhoneGap) library the app ships with obfuscated
// names.
package azw.azw.lqe;

import android.webkit.WebChromeClient;

public class pcw extends WebChromeClient {
	protected final azw.azw.lqe.azw.azw_2 cordova;
	protected final ute appView;

	public pcw(azw.azw.lqe.azw.azw_2 cordova, ute webView) {
		this.cordova = cordova;
		this.appView = webView;
	}
}
