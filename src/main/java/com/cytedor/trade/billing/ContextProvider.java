/*
 * Exposes the Application passed in as the Context a push client asks for; push events are
 * received and ignored.
 */
package com.cytedor.trade.billing;

import android.app.Application;
import android.content.Context;

import com.cytedor.push.PushClient;

import org.json.JSONObject;

final class ContextProvider implements PushClient.Delegate {

    private final Application application;

    ContextProvider(InventoryActions inventoryActions, Application context) {
        this.application = context;
    }


    @Override
    public final Context getContext() {
        return application;
    }

    @Override
    public final void onEvent(String event, JSONObject data) {
    }

}
