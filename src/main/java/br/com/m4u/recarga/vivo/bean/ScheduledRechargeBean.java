/*
 * Gson-mapped scheduled recharge that carries the amount as text, the paying card, the receiving
 * number, the period and the anniversary value.
 */
package br.com.m4u.recarga.vivo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScheduledRechargeBean implements Serializable {

    @SerializedName("valor")
    public String value;

    @SerializedName("cartao")
    public CreditCardBean creditCard;

    @SerializedName("msisdnRecebedor")
    public String msisdnReceiver;

    @SerializedName("externalId")
    public String externalId;

    @SerializedName("periodicidade")
    public String period;

    @SerializedName("aniversario")
    public long dateInterval;

    /**
     * The int cast is applied before the division, so the parsed amount is truncated and then
     * divided as integers. For example, "1599" gives 1599/100 = 15, returned as "15".
     */
    public String getValueFormated() {
        return String.valueOf((int)Double.parseDouble(value)/100);
    }
}
