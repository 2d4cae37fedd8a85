/*
 * Declares a broadcast receiver whose onReceive has an empty body, so delivered intents are
 * ignored.
 */
package com.cytedor.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppMonitor extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
