/*
 * Parses a product's JSON description once at construction into plain string fields, keeping the
 * raw text for toString.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
    String sku;
    String json;

    String productId;
    String type;
    String price;
    String title;
    String description;


    /**
     * optString returns an empty string for absent keys, so only malformed JSON throws; the passed
     * productId is stored apart from the one parsed from the JSON.
     */
    public ProductDetails(String productId, String productDetailsJsonString) throws JSONException {
        sku = productId;
        json = productDetailsJsonString;
        JSONObject object = new JSONObject(json);
        this.productId = object.optString("productId");
        type = object.optString("type");
        price = object.optString("price");
        title = object.optString("title");
        description = object.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }

}
