// Stand-in for Google Analytics' ecommerce ProductAction (not served): holds the action fields for logging.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {

    /**
     * Only three action constants are defined here, while Google Analytics' ProductAction also has
     * others such as ACTION_ADD, ACTION_DETAIL and ACTION_REFUND.
     */
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_CHECKOUT = "checkout";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        put("pa", action);
    }

    private ProductAction put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public ProductAction setTransactionId(String id) {
        return put("ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("ta", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("tr", revenue);
    }

    public ProductAction setTransactionTax(double tax) {
        return put("tt", tax);
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("ts", shipping);
    }

    public ProductAction setProductActionList(String list) {
        return put("pal", list);
    }

    public ProductAction setCheckoutStep(int step) {
        return put("cos", step);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
