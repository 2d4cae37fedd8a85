// Stand-in for the Device plugin of the Cordova (PhoneGap) library; the page's calls to it are not
// part of this app.
package org.apache.cordova;

import org.apache.cordova.api.CordovaPlugin;

public class Device extends CordovaPlugin {
	public Device() {
	}
}
