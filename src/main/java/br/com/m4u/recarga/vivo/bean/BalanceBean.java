/*
 * Holds a balance value and its validity as strings. getInstance lazily creates one shared
 * instance with the no-argument constructor, so its fields stay null until set; the context
 * argument is not used.
 */
package br.com.m4u.recarga.vivo.bean;

import android.content.Context;

public class BalanceBean {

    private String value;
    private String validity;

    /**
     * Shared instance from getInstance, distinct from objects made with the public constructors.
     */
    private static BalanceBean ourInstance = null;

    public BalanceBean(String value, String validity) {
        this.value = value;
        this.validity = validity;
    }

    public BalanceBean() {    }

    public static BalanceBean getInstance(Context ctx) {
        if (ourInstance == null) {
            ourInstance = new BalanceBean();
        }
        return ourInstance;
    }

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getValidity() {
        return validity;
    }
    public void setValidity(String validity) {
        this.validity = validity;
    }

}
