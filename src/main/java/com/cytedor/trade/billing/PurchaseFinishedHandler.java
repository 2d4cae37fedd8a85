/*
 * Handles the result of the first purchase attempt. A success is reported with the store message,
 * and when isForce is set the purchase is consumed first. A failure with response 7 starts
 * recovery: the owned purchase is looked up and consumed, and ConsumeFinishedHandler buys the item
 * again. Every other failure reports false.
 */
package com.cytedor.trade.billing;

import android.os.Bundle;

import com.cytedor.inapp.BillingException;
import com.cytedor.inapp.BillingHelper;
import com.cytedor.inapp.BillingResult;
import com.cytedor.inapp.Inventory;
import com.cytedor.inapp.Purchase;
import com.cytedor.trade.ICallback;
import com.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

final class PurchaseFinishedHandler implements BillingHelper.OnPurchaseFinishedListener {

    final PurchaseTask task;

    private final AppContext app;

    private final String  action;
    private final boolean isForce;
    private final ICallback callback;

    PurchaseFinishedHandler(PurchaseTask task, boolean isForce, String action, ICallback callback, AppContext app) {
        this.task = task;
        this.isForce  = isForce;
        this.action  = action;
        this.callback = callback;
        this.app      = app;
    }

    @Override
    public void onPurchaseFinished(BillingResult r, Purchase purchase) {
        Logger.debug("Purchase finished: " + r + ", purchase: " + purchase + " | "+ r.isFailure() + "," +isForce + ","+r.getResponse());
        if (r.isFailure()) {
            boolean force = isForce;
            // Because force becomes true whenever isForce is false, the check below depends only
            // on the response code.
            if (isForce == false) {
                Logger.warn("Force consume : " + isForce);
                force = true;
            }
            // 7: the item is already owned, so consume it and buy again
            if (!force || r.getResponse() != 7) {
                callback.onResult(false, null, null);
                return;
            }

            List<String> t = new ArrayList<String>();
            t.add(action);
            try {
                // The async query's result is only logged; the purchase used comes from the
                // synchronous queryInventory call below.
                task.chargeActions.billingClient.queryInventoryAsync(true, t, new BillingHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                        Logger.debug("onQueryInventoryFinished : "+result);
                        Logger.debug("onQueryInventoryFinished : "+inventory);
                    }
                });
                Inventory inventory = task.chargeActions.billingClient.queryInventory(true, t);
                Logger.debug("Inventory : " + inventory);

                // If the inventory holds no purchase for this sku, there is nothing to consume and
                // the call fails.
                purchase = inventory.getPurchase(action);
                Logger.debug("Purchase : " + purchase);
                if (purchase == null) {
                    callback.onResult(false, null, null);
                    return;
                }

                // Returns straight after; the final callback comes from ConsumeFinishedHandler.
                task.chargeActions.billingClient.consumeAsync(purchase, new ConsumeFinishedHandler(this, callback, app, action, isForce));
                return;
            } catch (BillingException e) {
                Logger.error(e);
                callback.onResult(false, null, null);
                return;
            }
        }
        // The message is taken from the purchase result, before any consumption.
        final Bundle result = new Bundle();
        result.putString("result", r.getMessage());

        // With isForce the new purchase is consumed right away, and success is reported only when
        // that consumption finishes. Otherwise the purchase is left unconsumed.
        if (isForce == true) {
            task.chargeActions.billingClient.consumeAsync(purchase, new BillingHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase consumed, BillingResult consumeResult) {
                    Logger.debug("Consumption finished. Purchase: " + consumed + ", result: " + consumeResult);

                    callback.onResult(true, result, null);
                }
            });
        } else {
            callback.onResult(true, result, null);
        }
    }

}
