/*
 * Maps one JSON entry of a POI sum response to a read-only value holding its order, category code,
 * local category code and count. Only fromJson creates instances, and it fills gaps with defaults.
 */
package th.co.bridavio.summation.poi;

import org.json.JSONObject;

import th.co.bridavio.util.JsonHelper;

public class NTSumPoiResult {

    private int order;
    private String categoryCode;
    private String localCategoryCode;
    private int quantity;

    private NTSumPoiResult(int order, String categoryCode, String localCategoryCode,
                           int quantity) {
        this.order = order;
        this.categoryCode = categoryCode;
        this.localCategoryCode = localCategoryCode;
        this.quantity = quantity;
    }

    public static NTSumPoiResult fromJson(JSONObject json, int index) {
        if (json == null) {
            return null;
        }

        // Missing or JSON-null codes become empty strings, not null.
        final String categoryCode = JsonHelper.optString(json, "Catcode");
        final String localCategoryCode = JsonHelper.optString(json, "LocalCatCode");
        // When "No" is absent, the 1-based position is used, so the entry at index 2 gets order 3;
        // a missing "sum" counts as 0.
        final int order = json.optInt("No", index + 1);
        final int quantity = json.optInt("sum", 0);

        return new NTSumPoiResult(order, categoryCode, localCategoryCode, quantity);
    }

    public String getCategoryCode() {
        return this.categoryCode;
    }

    public String getLocalCategoryCode() {
        return this.localCategoryCode;
    }

    public int getOrder() {
        return this.order;
    }

    public int getQuantity() {
        return this.quantity;
    }

}
