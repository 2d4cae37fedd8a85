// Stand-in for the url white list of the Cordova (PhoneGap) library the app ships with obfuscated
// names.
package azw.azw.lqe;

import java.util.ArrayList;
import java.util.List;

public class lqe_2 {
	private static final List<String> patterns = new ArrayList<String>();

	/** Adds a url pattern to the white list. */
	public static void a(String pattern, boolean subdomains) {
		synchronized (patterns) {
			patterns.add(pattern);
		}
	}
}
