/*
 * Holds the arguments for one purchase. When run, it launches the store purchase flow from
 * app.activity, using the action as the sku, and sends the result to PurchaseFinishedHandler.
 */
package com.cytedor.trade.billing;

import com.cytedor.trade.ICallback;

final class PurchaseTask implements Runnable {

    /**
     * Read by the handlers to reach the shared billingClient.
     */
    ChargeActions chargeActions = null;

    private final ICallback callback;

    private final String  action;
    private final boolean isForce;
    private final AppContext app;

    PurchaseTask(ChargeActions chargeActions, AppContext app, String action, boolean isForce, ICallback callback) {
        this.chargeActions = chargeActions;
        this.app      = app;
        this.action  = action;
        this.isForce = isForce;
        this.callback = callback;
    }

    @Override
    public void run() {
        chargeActions.billingClient.launchPurchaseFlow(app.activity, action, 0, new PurchaseFinishedHandler(this, isForce, action, callback, app));
    }
}
