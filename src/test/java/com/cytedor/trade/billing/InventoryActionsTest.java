package com.cytedor.trade.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytedor.trade.SdkTestSupport;
import com.cytedor.trade.TradeService;
import com.sdk.util.store.StoredMessage;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryActionsTest extends SdkTestSupport {
    /** The InventoryActions that the started SDK made: a private field of TradeSdk that nothing hands out. */
    private static InventoryActions actions() throws Exception {
        // The field name must match TradeSdk's private field; a rename fails here at run time with
        // NoSuchFieldException, not at compile time.
        Field field = TradeSdk.class.getDeclaredField("inventoryActions");
        field.setAccessible(true);
        return (InventoryActions) field.get(TradeSdk.getInstance());
    }

    private static StoredMessage record(InventoryActions actions, String sku) {
        // Gives null when nothing is stored for the sku; with several records only the first is
        // checked.
        List<StoredMessage> found = actions.getInventoryManager().store.query(sku, false, 0);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void consumeRecordsConsumeOwnedMarksAndDisposeRestarts() throws Exception {
        InventoryActions actions = actions();
        actions.consume("gem", 0);
        assertEquals(7, record(actions, "gem").getCode());
        assertEquals(0, record(actions, "gem").getStatus());

        actions.consumeOwned(Collections.singleton("gem"));
        assertEquals(3, record(actions, "gem").getStatus());

        actions.dispose();
        // A null sku is used as a query over all records, so an empty list means dispose cleared
        // the whole store, not just "gem".
        assertTrue(actions.getInventoryManager().store.query(null, false, 0).isEmpty());
    }

    @Test
    public void consumeOwnedMarksOnlyRecordedSkusAndNeedsTheSdk() throws Exception {
        InventoryActions actions = actions();
        actions.consume("gem", 0);
        actions.consume("coin", 0);
        // "sword" has no record and must not gain one, and "gem", left out of the set, must keep
        // status 0.
        actions.consumeOwned(new HashSet<String>(Arrays.asList("coin", "sword")));
        assertEquals(0, record(actions, "gem").getStatus());
        assertEquals(3, record(actions, "coin").getStatus());
        assertNull(record(actions, "sword"));

        // Clearing the static service makes the SDK look stopped; consumeOwned must then change
        // nothing and not throw.
        Field service = TradeService.class.getDeclaredField("service");
        service.setAccessible(true);
        Object sdk = service.get(null);
        service.set(null, null);
        try {
            actions.consumeOwned(Collections.singleton("gem"));
        } finally {
            // Restored in finally so later tests still find the started SDK.
            service.set(null, sdk);
        }
        assertEquals(0, record(actions, "gem").getStatus());
    }
}
