/*
 * Collects what one recharge needs (amount, customer, target msisdn and optional schedule) and
 * turns it into request JSON. Each request body is a private nested class whose fields Gson
 * serializes by reflection, so renaming a field changes the JSON key. getJson builds the
 * immediate-purchase body and getScheduleJson builds the scheduling body, and isScheduled tells
 * which one applies. Gson omits null fields by default, so fields left unset disappear from the
 * output.
 */
package br.com.m4u.recarga.vivo.bean;

import br.com.m4u.recarga.vivo.helper.RechargeHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RechargeBean implements Serializable {

    private static final long serialVersionUID = 6233154374456253725L;

    public double value;

    public int requestCode;

    public CustomerBean customer;

    public String msisdn;

    public boolean fromConfirmRecharge = false;

    public boolean quickRecharge = false;

    public String dateInterval;

    public String period;

    public String externalId;

    /**
     * The int cast truncates the amount to whole units, so 15.99 is sent as 15. customer and its
     * credit card must be non-null.
     */
    public String getJson() {
        return new RechargeRequest((int) value, customer, msisdn).getJson();
    }

    /**
     * Requires customer, its credit card and period to be set. The amount is sent in cents here.
     */
    public String getScheduleJson() {
        return new ScheduleRechargeRequest(this).getJson();
    }

    /**
     * Both dateInterval and period must be non-empty, and either one alone does not make a
     * schedule.
     */
    public boolean isScheduled() {
        boolean hasDateInterval = this.dateInterval != null && !this.dateInterval.isEmpty();
        boolean hasPeriod = this.period != null && !this.period.isEmpty();

        return hasDateInterval && hasPeriod;
    }

    public void setNewCustomer(CustomerBean customer) {
        this.customer = customer;
    }

    private class RechargeRequest {

        public int value;

        public myCustomerBean customer;

        public String msisdn;

        public RechargeRequest(int value, CustomerBean customer, String msisdn) {
            this.value = value;
            this.customer = new myCustomerBean(customer);
            this.msisdn = msisdn;
        }

        /**
         * Name and email are left null when empty so Gson omits them, and the card is wrapped in a
         * one-element list.
         */
        private class myCustomerBean {
            public String name;
            public String email;
            public boolean optInNewsletter;
            public boolean optInReceipt;

            public List<MyCreditCardBean> creditCard = new ArrayList<>();

            public myCustomerBean(CustomerBean customerBean) {
                this.optInNewsletter = customerBean.optInNewsletter;
                this.optInReceipt = customerBean.optInReceipt;

                if(customerBean.name != null && !customerBean.name.isEmpty()){
                    this.name = customerBean.name;
                }

                if(customerBean.email != null && !customerBean.email.isEmpty()){
                    this.email = customerBean.email;
                }

                creditCard.add(new MyCreditCardBean(customerBean.creditCard));
            }

            private class MyCreditCardBean {
                String cvv;
                String cardToken;
                String pan;
                int mes;
                int ano;
                String name;

                /**
                 * The year is taken as two digits and prefixed with 20, so "27" becomes 2027. The
                 * month is parsed as-is, and non-numeric text throws NumberFormatException. A
                 * missing month or year stays 0 and is still sent, since int fields are never
                 * null.
                 */
                public MyCreditCardBean(CreditCardBean creditCardBean) {
                    this.cvv = creditCardBean.cvv;

                    if(creditCardBean.number != null && !creditCardBean.number.isEmpty()){
                        this.pan = creditCardBean.number;
                    }

                    if(creditCardBean.month != null && !creditCardBean.month.isEmpty()){
                        this.mes = Integer.parseInt(creditCardBean.month);
                    }

                    if(creditCardBean.year != null && !creditCardBean.year.isEmpty()){
                        this.ano = Integer.parseInt("20" + creditCardBean.year);
                    }

                    if(creditCardBean.cardToken != null && !creditCardBean.cardToken.isEmpty()){
                        this.cardToken = creditCardBean.cardToken;
                    }
                }
            }
        }


        /**
         * Builds a new Gson on each call, and the TypeToken names this class as the type to
         * serialize.
         */
        public String getJson() {
            Type listType = new TypeToken<RechargeRequest>() {}.getType();

            Gson gson = new GsonBuilder().create();

            return gson.toJson(this, listType);
        }
    }

    /**
     * Lighter body: value, msisdn and a single card object carrying only cvv and card token.
     */
    private class OthersRecharge {

        public int value;

        public myCustomerBean customer;

        public String msisdn;

        public OthersRecharge(int value, CustomerBean customer, String msisdn) {
            this.value = value;
            this.customer = new myCustomerBean(customer);
            this.msisdn = msisdn;
        }

        private class myCustomerBean {

            public MyCreditCardBean creditCard;

            public myCustomerBean(CustomerBean customerBean) {
                this.creditCard = new MyCreditCardBean(customerBean.creditCard);
            }

            private class MyCreditCardBean {
                String cvv;
                String cardToken;

                public MyCreditCardBean(CreditCardBean creditCardBean) {
                    this.cvv = creditCardBean.cvv;
                    this.cardToken = creditCardBean.cardToken;
                }
            }
        }

        public String getJson() {
            Type listType = new TypeToken<OthersRecharge>() {}.getType();

            Gson gson = new GsonBuilder().create();

            return gson.toJson(this, listType);
        }
    }

    private class FirstRecharge {

        public int value;

        public MyCustomerBean customer;

        public String msisdn;

        public FirstRecharge(int value, CustomerBean customer, String msisdn) {
            this.value = value;
            this.customer = new MyCustomerBean(customer);
            this.msisdn = msisdn;
        }

        /**
         * Name and email are copied without empty checks, so empty strings are sent as they are
         * rather than omitted.
         */
        private class MyCustomerBean {
            public String name;

            public String email;

            public boolean optInNewletter;

            public boolean optInReceipt;

            public MyCreditCardBean creditCard;

            public MyCustomerBean(CustomerBean customer) {
                this.email = customer.email;
                this.name = customer.name;
                this.optInNewletter = customer.optInNewsletter;
                this.optInReceipt = customer.optInReceipt;
                this.creditCard = new MyCreditCardBean(customer.creditCard);
            }

            private class MyCreditCardBean {
                String cvv;
                String cardToken;

                public MyCreditCardBean(CreditCardBean creditCard) {
                    this.cvv = creditCard.cvv;
                    this.cardToken = creditCard.cardToken;
                }
            }
        }

        public String getJson() {
            Type listType = new TypeToken<FirstRecharge>() {}.getType();

            Gson gson = new GsonBuilder().create();

            return gson.toJson(this, listType);
        }
    }

    /**
     * Body for scheduling a recurring recharge, and its field names become the JSON keys.
     */
    private class ScheduleRechargeRequest {

        public String token;

        public int aniversario;

        public String periodicidade;

        public int valor;

        public String msisdnRecebedor;

        public String msisdn;

        public String externalId;

        public ScheduleRechargeRequest(RechargeBean rechargeBean) {
            // Charges the stored card token, so customer.creditCard must be set or this throws
            // NullPointerException.
            this.token = rechargeBean.customer.creditCard.cardToken;

            this.aniversario = RechargeHelper.getAniversario(
                    rechargeBean.period,
                    rechargeBean.dateInterval);

            // Upper-cased from whatever period text the bean holds, so period must be non-null.
            this.periodicidade = rechargeBean.period.toUpperCase();

            // Sent in cents: 15.50 becomes 1550.
            this.valor = (int) Math.round(rechargeBean.value * 100);

            this.msisdnRecebedor = rechargeBean.msisdn;

            // msisdnRecebedor is the recharge target, while msisdn is the customer's own number.
            this.msisdn = rechargeBean.customer.msisdn;

            // Left null when empty, so Gson drops the key.
            if (rechargeBean.externalId != null && !rechargeBean.externalId.isEmpty())
                this.externalId = rechargeBean.externalId;
        }

        public String getJson() {
            Type listType = new TypeToken<ScheduleRechargeRequest>() {}.getType();

            Gson gson = new GsonBuilder().create();

            return gson.toJson(this, listType);
        }
    }
}
