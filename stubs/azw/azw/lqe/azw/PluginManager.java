// Stand-in for the plugin manager of the Cordova (PhoneGap) library the app ships with obfuscated
// names. There is no JS exec bridge here, so each plugin is started as soon as it is added.
package azw.azw.lqe.azw;

import java.util.LinkedHashMap;
import java.util.Map;

import azw.azw.lqe.ute;

public class PluginManager {
	private final ute webView;
	private final azw_2 cordova;
	private final Map<String, pcw> entries = new LinkedHashMap<String, pcw>();

	public PluginManager(ute webView, azw_2 cordova) {
		this.webView = webView;
		this.cordova = cordova;
	}

	/** Registers the entry under its service name and starts its plugin. */
	public void a(pcw entry) {
		entries.put(entry.getService(), entry);
		entry.a(webView, cordova);
	}
}
