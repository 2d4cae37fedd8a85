// Stand-in for the CordovaInterface of the Cordova (PhoneGap) library.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
