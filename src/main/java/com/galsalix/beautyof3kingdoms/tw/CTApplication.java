/*
 * Sets up the app process at startup: turns off TradeService debug mode, fills a Bundle with
 * loading texts and a notification icon, tells native code the app started, starts TradeService
 * with an app id and key, and then deletes a log file through FJLog.
 */
package com.galsalix.beautyof3kingdoms.tw;

import android.app.Application;
import android.os.Bundle;

import com.galsalix.fromstar.th.R;
import com.cytedor.trade.TradeService;

public class CTApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		TradeService.DEBUG = false;
		String gameTestAppId = "YOUR_APP_ID";
		String gameTestAppKey = "YOUR_APP_KEY";
		Bundle mTSDK = new Bundle();
		mTSDK.putString("LoadingTitle", "\u0e2a\u0e48\u0e07\u0e01\u0e32\u0e23\u0e0a\u0e33\u0e23\u0e30\u0e40\u0e07\u0e34\u0e19");
		mTSDK.putString("LoadingMessage", "\u0e01\u0e33\u0e25\u0e31\u0e07\u0e22\u0e37\u0e48\u0e19\u0e02\u0e2d");
		// Any Exception from the native call is only printed, so startup still goes on to
		// TradeService.start.
		try{
		    HelloCpp.nativeSendMessage("app_startup");
		}
		catch(Exception e){
		    e.printStackTrace();
		}

		mTSDK.putInt("NotifRidSmallIcon", R.drawable.push_small_icon);
		TradeService.start(this, gameTestAppId, gameTestAppKey, mTSDK);

		FJLog.delFile();
	}
}
