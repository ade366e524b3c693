/*
 * Keeps in-memory maps of product details and purchases keyed by product id, so billing lookups
 * need no further query. Package-private add and merge methods fill the maps and public getters
 * read them; a later entry with the same id replaces the earlier one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingCache {

    Map<String, ProductDetails> productDetails = new HashMap<>();
    Map<String, Purchase> purchases = new HashMap<>();

    public ProductDetails getProductDetails(String productId) {
        return productDetails.get(productId);
    }

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }

    public boolean hasPurchase(String productId) {
        return purchases.containsKey(productId);
    }

    public void removePurchase(String productId) {
        if (purchases.containsKey(productId)) {
            purchases.remove(productId);
        }
    }

    /**
     * Scans every stored purchase and collects the ids whose type string equals skuType; returns
     * an empty list when none match.
     */
    List<String> getIdsByType(String skuType) {
        List<String> list = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (purchase.getSkuType().equals(skuType)) {
                list.add(purchase.getSku());
            }
        }
        return list;
    }

    void addProductDetails(ProductDetails skuDetails) {
        productDetails.put(skuDetails.getProductId(), skuDetails);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * Copies all details from another cache into this one, overwriting entries with equal ids; a
     * null source is ignored.
     */
    void mergeProductDetails(BillingCache billingDataSource) {
        if (billingDataSource != null && billingDataSource.productDetails != null) {
            productDetails.putAll(billingDataSource.productDetails);
        }
    }

    void mergePurchases(BillingCache billingDataSource) {
        if (billingDataSource != null && billingDataSource.purchases != null) {
            purchases.putAll(billingDataSource.purchases);
        }
    }

    BillingCache() {
    }
}
