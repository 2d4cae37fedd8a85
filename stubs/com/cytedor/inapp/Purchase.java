// Stand-in for the in-app billing helper library's purchase record (Google Play billing is not available here).
package com.cytedor.inapp;

public class Purchase {
    final String sku;
    final String orderId;
    final String token;

    Purchase(String sku, String orderId, String token) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
    }

    @Override
    public String toString() {
        return "Purchase(sku=" + sku + ", orderId=" + orderId + ", token=" + token + ")";
    }
}
