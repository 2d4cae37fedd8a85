// Stand-in for the url white list of the Cordova (PhoneGap) library.
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;

public class Config {
	private static final List<String> patterns = new ArrayList<String>();

	/** Adds a url pattern to the white list. */
	public static void addWhiteListEntry(String pattern, boolean subdomains) {
		synchronized (patterns) {
			patterns.add(pattern);
		}
	}
}
