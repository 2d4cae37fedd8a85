/*
 * Holds one purchase's details in plain fields, and the SID, ID and SPW values as entries in the
 * underlying DataMap. sharedKey and sharedToken are static, so a single value is shared by every
 * instance and a change through any of them is seen by all.
 */
package com.cytedor.trade.billing;

import com.sdk.data.DataMap;

public final class UserAccount extends DataMap<String, Object> {
    private String itemType;
    private String sku;
    /**
     * orderId, purchaseToken and developerPayload start as empty strings while the other strings
     * start null. Only these three can be read from a new object without a null check.
     */
    private String orderId = "";
    private String productId;
    private String purchaseToken = "";
    private String developerPayload = "";
    private String packageName;
    private String signature;
    /**
     * These public flags can be set directly; consumable and pending have no accessors here.
     */
    public boolean consumable = false;
    public boolean acknowledged = false;
    public boolean pending = false;
    public static String sharedKey;
    public static String sharedToken = "";

    public UserAccount() {
        super();
    }


    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public static String getSharedToken() {
        return sharedToken;
    }

    public static void setSharedToken(String sharedToken) {
        UserAccount.sharedToken = sharedToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSku() { return  sku;}

    public void setSku(String sku) { this.sku = sku;}

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public static String getSharedKey() { return sharedKey; }
    public static void setSharedKey(String key) { sharedKey = key; }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Sets acknowledged to true for any argument; no method here sets it back to false.
     */
    public void acknowledge(boolean paramBoolean) {
        acknowledged = true;
    }

    /**
     * Values live in the map under upper-case keys and are cast to String on read, so a non-String
     * value stored under "SID" makes this throw ClassCastException.
     */
    public String getSid() {
        return (String) get("SID");
    }

    public void setSid(String sid) {
        put("SID", sid);
    }

    public String getId() {
        return (String) get("ID");
    }

    public void setId(String id) {
        put("ID", id);
    }

    public String getSpw() {
        return (String) get("SPW");
    }

    public void setSpw(String spw) {
        put("SPW", spw);
    }
}
