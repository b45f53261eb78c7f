/*
 * Holds a customer's number, profile, cards and permission flags, parsed from JSON and serialized
 * back with Gson. The constructor fills the card list from the creditCard array, keeps the first
 * card as the default, and reads each permission from the enable field of its entry under
 * authorization. getJson writes only the Expose fields, and getCreditCardFavorito prefers a card
 * marked favorito over the default.
 */
package br.com.m4u.recarga.vivo.bean;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerBean implements Serializable {
	private static final long serialVersionUID = 2616561275773286531L;
	private static final String TAG = "CustomerBean";

	public String msisdn;

	public List<CreditCardBean> creditCardList;
	public CreditCardBean creditCard;
	

	@Expose public String email;
	@Expose public boolean optInNewsletter;
	@Expose public boolean optInReceipt;
	/**
	 * Not read from JSON here, so it keeps PREPAID unless set; isClientePosPago is true only for
	 * POSPAID, ignoring case.
	 */
	@Expose public String contractType="PREPAID";
	@Expose public String name;

	public boolean allowsRegistration;
	public boolean allowsRecharge;
	public boolean allowsRechargeToOtherNumber;
	public boolean allowsScheduleRecharge;
	public boolean allowsScheduleRechargeToOtherNumber;


	public CustomerBean() {}

	public CustomerBean(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			// msisdn is required and throws JSONException when missing; name and email fall back
			// to empty strings and the opt-ins to false.
			msisdn = jsonObject.getString("msisdn");
			name = jsonObject.optString("name");
			email = jsonObject.optString("email");
			optInNewsletter = jsonObject.optBoolean("optInNewsletter");
			optInReceipt = jsonObject.optBoolean("optInReceipt");

			// Created for any non-null JSON object, so the list is empty rather than null when
			// creditCard is absent, and creditCard then stays null.
			creditCardList = new ArrayList<>();
			if (jsonObject.has("creditCard")) {
				parseCreditCard(jsonObject.getJSONArray("creditCard"));
				if (creditCardList.size() > 0){
					creditCard = creditCardList.get(0);
				}
			}

			if (jsonObject.has("authorization")) {
				JSONObject json = jsonObject.getJSONObject("authorization");

				// Each permission stays false when its key is absent; a present key must hold an
				// object with a boolean enable field.
				if (json.has("allowsRegistration"))
					allowsRegistration = json.getJSONObject("allowsRegistration").getBoolean("enable");

				if (json.has("allowsRecharge"))
					allowsRecharge = json.getJSONObject("allowsRecharge").getBoolean("enable");

				if (json.has("allowsRechargeToOtherNumber"))
					allowsRechargeToOtherNumber = json.getJSONObject("allowsRechargeToOtherNumber").getBoolean("enable");

				if (json.has("allowsScheduleRecharge"))
					allowsScheduleRecharge = json.getJSONObject("allowsScheduleRecharge").getBoolean("enable");

				if (json.has("allowsScheduleRechargeToOtherNumber"))
					allowsScheduleRechargeToOtherNumber = json.getJSONObject("allowsScheduleRechargeToOtherNumber").getBoolean("enable");
			}

		}
	}

	private void parseCreditCard(JSONArray jsonArray) throws JSONException {
		for (int i=0; i<jsonArray.length(); i++){
			CreditCardBean creditCardBean = new CreditCardBean(jsonArray.getJSONObject(i));
			creditCardList.add(creditCardBean);
		}
	}


	public String getJson() {
		Type jsonType = new TypeToken<CustomerBean>(){}.getType();
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this, jsonType);
	}


	public CreditCardBean getCreditCardFavorito(){
		// Returns the first favorito card in list order, else the default first card, which may be
		// null.
		if (creditCardList != null && creditCardList.size() > 0){
			for (int i=0; i<creditCardList.size(); i++){
				CreditCardBean creditCardBean = creditCardList.get(i);
				if (creditCardBean.isFavorito)
					return creditCardBean;
			}
		}

		return this.creditCard;
	}



	/**
	 * Null and empty email both count as missing; whitespace counts as present.
	 */
	public boolean hasEmail() {
		if (this.email != null && this.email.length() > 0){
			return true;
		}
		
		return false;
	}



	public boolean isClientePosPago() {
		return "POSPAID".equalsIgnoreCase(contractType);
	}
	

}
