/*
 * Collects the details of one purchase one setter at a time: who bought (vendor, user, server,
 * character, in-game name) and the purchase itself (sku, order id, purchase token, purchase date).
 * It has only the default constructor and checks nothing, so any field not yet set reads as null.
 */
package com.garvitia.android.model;

public class Payment {
    private String vendorId;
    private String userId;
    private String serverId;
    private String characterId;
    private String inGameName;
    private String sku;
    private String orderId;
    private String purchaseToken;
    /**
     * The purchase date is kept as a String in whatever format the caller supplies; nothing here
     * parses it.
     */
    private String purchaseDate;

    public String getVendorId() { return vendorId; }
    public void setVendorId(String aVendorId) { vendorId = aVendorId; }
    public String getUserId() { return userId; }
    public void setUserId(String aUserId) { userId = aUserId; }
    public String getServerId() { return serverId; }
    public void setServerId(String aServerId) { serverId = aServerId; }
    public String getCharacterId() { return characterId; }
    public void setCharacterId(String aCharacterId) { characterId = aCharacterId; }
    public String getInGameName() { return inGameName; }
    public void setInGameName(String aInGameName) { inGameName = aInGameName; }
    public String getSku() { return sku; }
    public void setSku(String aSku) { sku = aSku; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String aOrderId) { orderId = aOrderId; }
    public String getPurchaseToken() { return purchaseToken; }
    public void setPurchaseToken(String aPurchaseToken) { purchaseToken = aPurchaseToken; }
    public String getPurchaseDate() { return purchaseDate; }
    public void setPurchaseDate(String aPurchaseDate) { purchaseDate = aPurchaseDate; }
}
