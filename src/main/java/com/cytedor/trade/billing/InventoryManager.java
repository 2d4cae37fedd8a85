package com.cytedor.trade.billing;

import com.sdk.util.store.MessageStore;
import com.sdk.util.store.StoredMessage;

/** The record of SKUs acted on, each with the code of its action and its status. */
public final class InventoryManager {
    final MessageStore store = new MessageStore();

    public InventoryManager() {
    }

    /** Starts the record over, empty. */
    public void restart() {
        store.clear();
    }

    /** Records sku with the code of its action and status 0, replacing an earlier record of it. */
    public void recordAction(String sku, int code) {
        // MessageStore.put drops an earlier record with the same sku first, so a repeated sku
        // moves to the newest place and its status goes back to 0.
        store.put(new StoredMessage(sku, code, 0));
    }

    /** Sets the status of a recorded sku; an unknown sku is left alone. */
    public void updateStatus(String sku, int status) {
        // MessageStore.update returns false for an unknown sku; that result is not used here.
        store.update(sku, status);
    }
}
