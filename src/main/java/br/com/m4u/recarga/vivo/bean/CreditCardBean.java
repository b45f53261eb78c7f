/*
 * Represents a payment card filled from JSON, from a card result bean or by hand, and written back
 * as JSON with Gson. The SerializedName annotations set the names Gson writes, which differ from
 * the keys the JSONObject constructor reads. Display helpers build a masked number and a brand
 * name, and isExpired compares the month/year against Util.getCurrentMonth.
 */
package br.com.m4u.recarga.vivo.bean;

import br.com.m4u.recarga.vivo.bean.eldorado.CardResultBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.util.Util;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardBean implements Serializable{

	private static final long serialVersionUID = 1749126881399761644L;

	@SerializedName("bandeira")
	public String flag; 

	@SerializedName("ultimosDigitos")
	public String lastNumbers;
	
	public String number;

	@SerializedName("mesDaValidade")
	public String month;

	@SerializedName("anoDaValidade")
	public String year;

	public String cvv;

	@SerializedName("tokenGWPagamento")
	public String cardToken;

	@SerializedName("favorito")
	public boolean isFavorito;

	@SerializedName("associated")
	public boolean isAssociate;

	/**
	 * Nested card lists; the accessors with the BU suffix read and write creditCardBeanListBE.
	 */
	public List<CreditCardBean> creditCardBeanListMulti;
	public List<CreditCardBean> creditCardBeanListBE;

	public List<CreditCardBean> getCreditCardBeanListMulti(){
		return creditCardBeanListMulti;
	}

	public void setCreditCardBeanListMulti(List<CreditCardBean> creditCardBeanListMulti){
		this.creditCardBeanListMulti = creditCardBeanListMulti;
	}

	public List<CreditCardBean> getcreditCardBeanListBU(){
		return creditCardBeanListBE;
	}

	public void setcreditCardBeanListBU(List<CreditCardBean> creditCardBeanListBE){
		this.creditCardBeanListBE = creditCardBeanListBE;
	}

	public CreditCardBean(JSONObject json) throws JSONException {
		if(json != null){
			if(json.has("flag"))
				flag= json.getString("flag");
			if(json.has("lastNumbers"))
				lastNumbers= json.getString("lastNumbers");
			if(json.has("cardToken"))
				cardToken= json.getString("cardToken");
			if(json.has("validityMonth"))
				month= json.getString("validityMonth");
			if(json.has("validityYear"))
				year= json.getString("validityYear");
			if(json.has("favorito"))
				isFavorito= json.getBoolean("favorito");
			// A card with no associated key counts as associated, while a missing favorito leaves
			// isFavorito false.
			if(json.has("associated"))
				isAssociate= json.getBoolean("associated");
			else
				isAssociate = true;
		}
	}

	public CreditCardBean(String flag, String lastNumbers) {
		this.flag= flag;
		this.lastNumbers= lastNumbers;
	}

	/**
	 * Maps mast and mastercard, in any case, to MASTER and returns other brands unchanged; flag
	 * must not be null.
	 */
	public String getFlagName() {
		if (flag.equalsIgnoreCase("mast") || flag.equalsIgnoreCase("mastercard"))  
			return "MASTER";
		return flag;
	}
	
	public String getLabelForUi(){
		// Keyed by the raw flag, not by getFlagName, so mast and mastercard are looked up
		// separately.
		return Constants.creditCards.get(flag);
	}

	public CreditCardBean() {}

	public CreditCardBean(CardResultBean cardResultBean) {
		this.cardToken= cardResultBean.card.key;
		this.flag = cardResultBean.card.brand;
		this.lastNumbers = cardResultBean.card.last;
	}

	public String getLabel() {
		return flag;
	}

	public String getLastNumbers() {
		// Text containing Adicionar is returned unmasked. Otherwise AMEX, DINERS and DINE get a
		// shorter mask: VISA with 1234 gives " **** **** **** 1234", AMEX with 12345 gives " ****
		// ****** 12345".
		if (lastNumbers.contains("Adicionar"))
			return lastNumbers;
		String prefix = " **** **** **** ";
		if (flag.equalsIgnoreCase("AMEX") || flag.equalsIgnoreCase("DINERS") || flag.equalsIgnoreCase("DINE"))  
			prefix = " **** ****** ";
		
		return prefix+lastNumbers;
	}

	public String getJson() {
		// Writes every non-null field, nested lists included, under the SerializedName names where
		// given; Gson omits null fields by default.
		Type jsonType = new TypeToken<CreditCardBean>(){}.getType();
		return new GsonBuilder().create().toJson(this, jsonType);
		
	}

	public String getJsonToAddCreditCard() {
		// Produces JSON holding only the card token, through the private wrapper class.
		return new CreditCardToAddBean(this.cardToken).getJson();
	}

	public void setCardToken(String cardToken){
		this.cardToken = cardToken;
	}

	/**
	 * Sets number and expiry to empty strings; cvv and cardToken keep their values.
	 */
	public void clearData() {
		this.number="";
		this.month="";
		this.year="";
	}

	public String getMonth() {
		return month;
	}

	public String getYearLastDigits() {
		// Only a four-digit year is cut to its last two digits, so 2030 becomes 30; null or any
		// other length comes back unchanged.
		if (this.year == null || this.year.length() != 4)
			return this.year;
		return this.year.substring(2, 4);
	}

	public String getYear() {
		return year;
	}

	public Date getDate(){
		return Util.convertToDate(getMonth() + "/" + getYear());
	}

	public Boolean isExpired() {
		// Expired when the card's month/year date is at or before the value from
		// Util.getCurrentMonth; getDate must return non-null or getTime throws.
		long today = Util.getCurrentMonth().getTime();
		Date creditCardDate = getDate();
		long expired = creditCardDate.getTime() - today;
		if (expired <= 0){
			return true;
		}
		return false;
	}

    @Override
    public String toString() {
        return "CreditCardBean{" +
                "flag='" + flag + '\'' +
                ", lastNumbers='" + lastNumbers + '\'' +
                ", number='" + number + '\'' +
                ", month='" + month + '\'' +
                ", year='" + year + '\'' +
                ", cvv=***" + '\'' +
                ", cardToken='" + cardToken + '\'' +
                ", isFavorito=" + isFavorito +
                ", isAssociate=" + isAssociate +
                ", creditCardBeanListMulti=" + creditCardBeanListMulti +
                ", creditCardBeanListBE=" + creditCardBeanListBE +
                '}';
    }

    private class CreditCardToAddBean {

		private String cardToken;
		
		public CreditCardToAddBean(String token) {
			this.cardToken= token;
		}
		
		public String getJson() {
			Type jsonType = new TypeToken<CreditCardToAddBean>(){}.getType();
			return new GsonBuilder().create().toJson(this, jsonType);
		}
	}
}
