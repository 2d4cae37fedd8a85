/*
 * Routes share-callback events from the third-party login flow into the shared reward path. A
 * failure code completes the pending reward as failed, with the raw result attached when there is
 * one. A success code hands the result to UserInfo.onFacebookResult to be parsed.
 */
package com.cytedor.trade.billing;

import android.os.Bundle;

import com.cytedor.trade.Actions;

final class PlatformEventListener implements GameSdk.ShareCallback {
    private final AppContext ctx;
	private UserInfo userInfo;

    PlatformEventListener(UserInfo userInfo, AppContext ctx) {
    	this.userInfo = userInfo;
        this.ctx = ctx;
    }

    // 23: facebook login failed, 22: facebook login succeeded
	@Override
	public void onEvent(int outputCode, String result) {
		Bundle bundle = null;
		if(outputCode == Actions.SDK_STATE_FACEBOOK_LOGIN_FAILED) {
			if(result != null) {
				bundle = new Bundle();
				bundle.putString("extra", result);
			}
			ctx.completeReward(false, bundle, null);
		}
		else if(outputCode == Actions.SDK_STATE_FACEBOOK_LOGIN_SUCC) {
			UserInfo.onFacebookResult(true, result);
		}
	}

}
