// Stand-in for Crashlytics Answers (not served): events are written to logcat.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * These log methods only write to logcat here; real Answers sends events to its analytics
     * backend.
     */
    public void logPurchase(PurchaseEvent event) {
        Log.d(TAG, "purchase " + event);
    }

    public void logAddToCart(AddToCartEvent event) {
        Log.d(TAG, "addToCart " + event);
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, "custom " + event);
    }

    public void logLogin(LoginEvent event) {
        Log.d(TAG, "login " + event);
    }

    /** Common base of the events: attributes kept in insertion order, builders return the event. */
    public abstract static class Event<T extends Event<T>> {
        private final Map<String, Object> attributes = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        protected T put(String key, Object value) {
            attributes.put(key, value);
            return (T) this;
        }

        public T putCustomAttribute(String key, String value) {
            return put(key, value);
        }

        public T putCustomAttribute(String key, Number value) {
            return put(key, value);
        }

        @Override
        public String toString() {
            return attributes.toString();
        }
    }
}
