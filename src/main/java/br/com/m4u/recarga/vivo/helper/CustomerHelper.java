/*
 * Turns a CustomerBean into the JSON body of a customer request through a private mirror class
 * that Gson serialises. Only the opt-in flags, name, email and a single card's cvv and card token
 * are copied, so other CustomerBean fields never reach the JSON.
 */
package br.com.m4u.recarga.vivo.helper;

import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.CustomerBean;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomerHelper {

    public static String getRequestJson(CustomerBean customer) {
        return new CustomerRequest(customer).getJson();
    }

    private static class CustomerRequest {

        public boolean optInNewsletter;
        public boolean optInReceipt;
        public String name;
        public String email;
        public List<MyCreditCardBean> creditCard = new ArrayList<MyCreditCardBean>();

        public CustomerRequest(CustomerBean customer) {
            this.optInNewsletter = customer.optInNewsletter;
            this.optInReceipt = customer.optInReceipt;

            // Empty strings stay null, and Gson's default settings leave null fields out, so an
            // empty name produces no "name" key rather than "name":"".
            if (customer.name != null && !customer.name.isEmpty()) {
                this.name = customer.name;
            }

            if (customer.email != null && !customer.email.isEmpty()) {
                this.email = customer.email;
            }

            // The list always holds exactly one card, and customer.creditCard must be non-null or
            // the card constructor throws.
            this.creditCard.add(new MyCreditCardBean(customer.creditCard));
        }

        public String getJson() {
            Type type = new TypeToken<CustomerRequest>(){}.getType();
            return new GsonBuilder().create().toJson(this, type);
        }
        
        private class MyCreditCardBean {
            String cvv;
            String cardToken;

            public MyCreditCardBean(CreditCardBean creditCard) {
            	if(creditCard.cvv != null && !creditCard.cvv.isEmpty()) {
            		this.cvv = creditCard.cvv;
            	}

            	if(creditCard.cardToken != null && !creditCard.cardToken.isEmpty()) {
            		this.cardToken = creditCard.cardToken;
            	}
            }
        }

    }
}
