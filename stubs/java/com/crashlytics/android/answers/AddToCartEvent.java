// Stand-in for Crashlytics Answers' AddToCartEvent (not served).
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class AddToCartEvent extends Answers.Event<AddToCartEvent> {

    public AddToCartEvent putItemPrice(BigDecimal price) {
        return put("itemPrice", price);
    }

    public AddToCartEvent putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public AddToCartEvent putItemName(String name) {
        return put("itemName", name);
    }

    public AddToCartEvent putItemType(String type) {
        return put("itemType", type);
    }
}
