/*
 * Continues the recovery for an item the store reports as already owned. Once the old purchase is
 * consumed, it relaunches the purchase flow for the same sku and, if that succeeds, consumes the
 * new purchase before reporting success. A failed consumption or a failed relaunch reports false.
 * The store client is reached through the PurchaseFinishedHandler's task.
 */
package com.cytedor.trade.billing;

import android.os.Bundle;

import com.cytedor.inapp.BillingHelper;
import com.cytedor.inapp.BillingResult;
import com.cytedor.inapp.Purchase;
import com.cytedor.trade.ICallback;
import com.sdk.util.Logger;

final class ConsumeFinishedHandler implements BillingHelper.OnConsumeFinishedListener {

    final PurchaseFinishedHandler handler;

    private final AppContext app;

    private final String  action;
    private final boolean isForce;
    private final ICallback callback;

    ConsumeFinishedHandler(PurchaseFinishedHandler handler, ICallback callback, AppContext app, String action, boolean isForce) {
        this.handler  = handler;

        this.callback = callback;
        this.app      = app;

        this.action  = action;
        this.isForce = isForce;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        Logger.debug("2. Consumption finished. Purchase: " + purchase + ", result: " + result);

        // When consuming the owned item fails, nothing is relaunched.
        if (result.isFailure()) {
            callback.onResult(false, null, null);
        } else {
            // Relaunches with the same activity and arguments that PurchaseTask uses.
            handler.task.chargeActions.billingClient.launchPurchaseFlow(app.activity, action, 0, new BillingHelper.OnPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult r, Purchase purchase) {
                    Logger.debug("2. Purchase finished: " + r + ", purchase: " + purchase + " | " + r.isFailure() + "," + isForce + "," + r.getResponse());
                    if (r.isFailure()) {
                        callback.onResult(false, null, null);
                    } else {
                        final Bundle result_ = new Bundle();
                        // The message comes from the purchase result, not from the consumption.
                        // Success is reported once the consume callback fires.
                        result_.putString("result", r.getMessage());

                        handler.task.chargeActions.billingClient.consumeAsync(purchase, new BillingHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, BillingResult result) {
                                Logger.debug("3. Consumption finished. Purchase: " + purchase + ", result: " + result);

                                callback.onResult(true, result_, null);
                            }
                        });
                    }
                }
            });
        }
    }
}
