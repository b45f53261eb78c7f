/*
 * Pairs a name with an msisdn string, both public and settable.
 */
package br.com.m4u.recarga.vivo.bean;

public class ContactBean {

    public String name;
    public String msisdn;

    public ContactBean(String name, String msisdn) {
        this.name = name;
        this.msisdn = msisdn;
    }

}
