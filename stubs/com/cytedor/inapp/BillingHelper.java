// Stand-in for the in-app billing helper (Google Play billing is not available here). There is no store and
// no payment UI: every purchase answers "unpaid" unless a test marked the sku paid with setPaid().
package com.cytedor.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingHelper {
    public interface OnSetupFinishedListener { void onSetupFinished(BillingResult result); }
    public interface OnPurchaseFinishedListener { void onPurchaseFinished(BillingResult result, Purchase purchase); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, BillingResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(BillingResult result, Inventory inventory); }

    private static final Set<String> paid = new HashSet<String>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static int orderCount = 0;

    private boolean setupDone = false;

    /** No store, so neither the context nor the key is needed. */
    public BillingHelper(Context ctx, String base64PublicKey) {
    }

    /** Test control: purchases of this sku succeed (until reset). */
    public static synchronized void setPaid(String sku) {
        paid.add(sku);
    }

    /** Test control: this sku is owned, as if bought before and not yet consumed. */
    public static synchronized void setOwned(String sku) {
        owned.put(sku, newPurchase(sku));
    }

    /** Test control: forget all paid and owned skus. */
    public static synchronized void reset() {
        paid.clear();
        owned.clear();
        orderCount = 0;
    }

    private static Purchase newPurchase(String sku) {
        orderCount++;
        return new Purchase(sku, "STANDIN-ORDER." + orderCount, sku + ".token." + orderCount);
    }

    public synchronized boolean isSetupDone() { return setupDone; }

    public void startSetup(OnSetupFinishedListener listener) {
        synchronized (this) {
            setupDone = true;
        }
        listener.onSetupFinished(new BillingResult(0, "Setup successful (stand-in, no store)"));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener l) {
        BillingResult result;
        Purchase purchase = null;
        synchronized (BillingHelper.class) {
            if (owned.containsKey(sku)) {
                result = new BillingResult(7, "Item already owned: " + sku);
            } else if (paid.contains(sku)) {
                purchase = newPurchase(sku);
                owned.put(sku, purchase);
                result = new BillingResult(0, "Purchase successful: " + sku);
            } else {
                result = new BillingResult(1, "Unpaid: no store in this build, " + sku + " was not bought");
            }
        }
        l.onPurchaseFinished(result, purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        BillingResult result;
        synchronized (BillingHelper.class) {
            Purchase held = purchase == null ? null : owned.get(purchase.sku);
            if (held != null && held.token.equals(purchase.token)) {
                owned.remove(purchase.sku);
                result = new BillingResult(0, "Successful consume of " + purchase.sku);
            } else {
                result = new BillingResult(8, "Item not owned: " + purchase);
            }
        }
        listener.onConsumeFinished(purchase, result);
    }

    /** Lists every owned sku; there is no sku-details catalogue, so the arguments change nothing. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException {
        synchronized (BillingHelper.class) {
            return new Inventory(owned);
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory;
        synchronized (BillingHelper.class) {
            inventory = new Inventory(owned);
        }
        listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh done"), inventory);
    }

    /** No flow here ever starts an activity for a result, so no result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
