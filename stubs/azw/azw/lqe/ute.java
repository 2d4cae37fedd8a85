// Stand-in for the web view class of the Cordova (PhoneGap) library the app ships with obfuscated
// names; field a is its plugin manager.
package azw.azw.lqe;

import android.content.Context;
import android.webkit.WebView;

import azw.azw.lqe.azw.PluginManager;

public class ute extends WebView {
	public final PluginManager a;

	public ute(Context context) {
		super(context);
		azw.azw.lqe.azw.azw_2 cordova = null;
		if (context instanceof azw.azw.lqe.azw.azw_2)
			cordova = (azw.azw.lqe.azw.azw_2) context;
		a = new PluginManager(this, cordova);
	}
}
