package unnamed;

/**
 * One item the account bought, as the billing helper reports it; purchaseState 0 is purchased.
 */
public class Purchase {
    String itemType;
    String sku;
    int purchaseState;
    String developerPayload;

    /**
     * Returns itemType, the billing helper's item type rather than the sku.
     */
    public String getSkuType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Only 0 means purchased, as the class note states.
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
