// Stand-in for the cocos2d-x engine activity and the game's native library, which can't be had here;
// messages meant for the native game are logged.
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
	private static final String TAG = "cocos2d-x";

	/** Hands a message to the native game. */
	public static void nativeSendMessage(String msg) {
		Log.i(TAG, "nativeSendMessage: " + msg);
	}
}
