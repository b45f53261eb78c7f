// Stand-in for Google Analytics' ecommerce Product (not served): holds the product fields for logging.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds product fields in a map, but unlike Google Analytics' Product it has no setBrand,
 * setVariant or setCouponCode.
 */
public class Product {

    private final Map<String, Object> fields = new LinkedHashMap<>();

    private Product put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("nm", name);
    }

    public Product setCategory(String category) {
        return put("ca", category);
    }

    public Product setPrice(double price) {
        return put("pr", price);
    }

    public Product setQuantity(int quantity) {
        return put("qt", quantity);
    }

    public Product setPosition(int position) {
        return put("ps", position);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
