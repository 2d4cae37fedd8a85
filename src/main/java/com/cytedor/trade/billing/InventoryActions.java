/*
 * Wraps an InventoryManager for item bookkeeping: consume records action 7 for a sku, dispose
 * restarts the manager, and consumeOwned sets stored items to status 3. inventoryManager starts
 * null and must be assigned before any of these methods run.
 */
package com.cytedor.trade.billing;

import com.cytedor.trade.Actions;
import com.cytedor.trade.TradeService;
import com.sdk.util.store.StoredMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class InventoryActions implements Actions {

    InventoryManager inventoryManager = null;

    public final InventoryManager getInventoryManager() {
        return inventoryManager;
    }


    public final void dispose() {
        inventoryManager.restart();
    }


    public final void consume(String sku, int responseCode) {
        inventoryManager.recordAction(sku, 7);
    }


    public final void consumeOwned(Set<String> skus) {
        AppContext app = (AppContext) TradeService.getInstance();

        List<String> owned = null;

        // Stored ids are read only when the app, its push manager and that manager's context all
        // exist. Otherwise owned stays null and no sku is updated.
        if (app != null && app.getPushManager() != null && app.getPushManager().context != null) {
            owned = new ArrayList<String>();
            List<StoredMessage> messages = inventoryManager.store.query(null, false, 0);
            for (int i = 0; i < messages.size(); i++) {
                owned.add(messages.get(i).getId());
            }
        }

        for (String sku : skus) {
            if (owned != null && owned.contains(sku)) {
                inventoryManager.updateStatus(sku, 3);
            }
        }
    }
}
