// Stand-in for the CordovaInterface of the Cordova (PhoneGap) library the app ships with obfuscated
// names.
package azw.azw.lqe.azw;

import android.app.Activity;

public interface azw_2 {
	Activity getActivity();
}
