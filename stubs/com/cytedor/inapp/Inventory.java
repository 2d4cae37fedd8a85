// Stand-in for the in-app billing helper library's inventory (Google Play billing is not available here).
package com.cytedor.inapp;

import java.util.LinkedHashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> owned) {
        this.purchases = new LinkedHashMap<String, Purchase>(owned);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    @Override
    public String toString() {
        return "Inventory" + purchases.values();
    }
}
