/*
 * Builds and sends the app's backend requests through an AsyncHttpFacade obtained with the
 * caller's listener. The constructor assembles a base header map once, including an authorization
 * header taken from the user token or a stored preference. Each request method then takes those
 * headers, adds its own such as the content type, picks an endpoint from ServerURLsUtil and issues
 * a GET, POST, PUT or DELETE. JSON bodies for the card, recharge and customer calls come from the
 * beans or CustomerHelper, and the last such body is kept in requestJson.
 */
package br.com.m4u.recarga.vivo.http;

import android.content.Context;
import android.util.Base64;

import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.CustomerBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.helper.CustomerHelper;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.bellalio.android.framework.async.http.ConnectionConfig;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.async.http.facade.AsyncHttpFacade;
import br.com.bellalio.android.framework.util.PreferencesUtils;

import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class AppHttpFacade {

    private Context mContext;
    /**
     * Holds the map that ServerURLsUtil.getHeaders returns, which is the static defaultHeaders
     * object itself rather than a copy, so changes made through this field are seen by other
     * instances and by later getHeaders callers.
     */
    HashMap<String, String> mHeaders = ServerURLsUtil.defaultHeaders;
    AsyncHttpFacade mAsyncHttpFacade = null;
    /**
     * Body of the most recent card, recharge or customer request sent by this instance; each of
     * those calls overwrites it.
     */
    String requestJson;

    public AppHttpFacade(SimpleHttpResponseStatusListener listener, Context context) {
        mContext = context;
        mHeaders = ServerURLsUtil.getHeaders(context);

        // Removing first means an authorization left in the shared map by an earlier instance is
        // not carried over when neither source below yields a value.
        mHeaders.remove(ServerURLsUtil.HEADER_X_MIP_AUTHORIZATION);
        String token = AccountUtil.getUserToken(mContext);

        // A user token is sent as " TOKEN " plus the token, leading space included; otherwise a
        // value stored in preferences under the header's own name is sent verbatim, and only when
        // it is non-empty.
        if (token != null)
            mHeaders.put(ServerURLsUtil.HEADER_X_MIP_AUTHORIZATION, " TOKEN " + token);
        else {
            token = PreferencesUtils.getStringPreference(mContext, ServerURLsUtil.HEADER_X_MIP_AUTHORIZATION, "");
            if (token != null && token.length() > 0)
                mHeaders.put(ServerURLsUtil.HEADER_X_MIP_AUTHORIZATION, token);
        }

        // All requests below go through this facade, which was obtained with the listener passed
        // in.
        mAsyncHttpFacade = AsyncHttpFacade.getInstance(listener);
    }


    public void loadHomeData() {

        HashMap<String, String> headers = new HashMap<String, String>();
        // Copying keeps per-request additions out of the shared base map; most methods below copy
        // it in the same way.
        headers.putAll(mHeaders);

        mAsyncHttpFacade.getResultFromURL(mContext, ServerURLsUtil.getHomeURL(mContext), headers);
    }

    public void sendPushNotification(String phoneNumber, String token) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        // The device token travels as a header while the phone number goes in the JSON body as
        // {"msisdn":"<number>"}.
        headers.put(ServerURLsUtil.HEADER_X_DEVICE_TOKEN, token);
        headers.put("Content-Type", "application/json");

        String url = ServerURLsUtil.getPushNotificationURL(mContext);

        ConnectionConfig connectionConfig = new ConnectionConfig();
        connectionConfig.setUsesPersistentCookies(true);

        String json = "{\"msisdn\":\"" + phoneNumber + "\"}";

        mAsyncHttpFacade.postDataToURL(mContext, url, json, headers);
    }

    public void sendPushNotificationAuthentication(String appId, String serial) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        // Replaces the user authorization with a push credential derived from appId and serial;
        // this POST has an empty body.
        headers.put(ServerURLsUtil.HEADER_X_MIP_AUTHORIZATION, getPushTokenAuthenticationHeader(appId, serial));
        headers.put("Content-Type", "application/json");

        String url = ServerURLsUtil.getPushNotificationAuthenticationURL(mContext);

        mAsyncHttpFacade.postDataToURL(mContext, url, "", headers);
    }

    public void loadBalanceData(String msisdn) {

        String url = ServerURLsUtil.getBalanceURL(mContext);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        // The phone number is sent as an msisdn header on this GET rather than in the URL.
        headers.put("msisdn", msisdn);
        mAsyncHttpFacade.getResultFromURL(mContext, url, headers);
    }

    public void requestSmsAuth(String url, String msisdn) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        headers.put("Content-Type", "application/json");

        // Unlike the other POSTs here, this one passes a ConnectionConfig with persistent cookies
        // enabled, and its endpoint is supplied by the caller.
        ConnectionConfig connectionConfig = new ConnectionConfig();
        connectionConfig.setUsesPersistentCookies(true);

        String json = "{\"msisdn\":\"" + msisdn + "\"}";

        mAsyncHttpFacade.postDataToURL(mContext, url, json, headers, connectionConfig);
    }

    public void getListCreditCard() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);

        mAsyncHttpFacade.getResultFromURL(mContext, ServerURLsUtil.getCreditCardURL(mContext), headers);
    }

    public void addCreditCardEldorado(CreditCardBean creditCardData) {
        // Goes to the separate card server with only an Accept header, none of the shared headers,
        // and a form-style body instead of JSON.
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("Accept", "*/*");

        int month = 0;
        try {
            // Parsing drops leading zeros, so "07" is sent as 7; a non-numeric month leaves 0.
            month = Integer.valueOf(creditCardData.month);
        } catch (NumberFormatException e) {
            // ignore
        }

        StringBuilder param = new StringBuilder();
        param.append("pan=");  // NUMERO DO CARTAO
        param.append(creditCardData.number);
        param.append("&");
        param.append("month="); // MES DE VALIDADE DO CARTAO
        param.append(month);
        param.append("&");
        param.append("year="); // ANO DE VALIDADE DO CARTAO: 20 + ANO
        param.append("20"); // TODO Trabalhar o metodo para atender outros seculos
        // The year is prefixed with "20", so "27" becomes 2027, giving a body such as
        // pan=<number>&month=7&year=2027.
        param.append(creditCardData.year);

        mAsyncHttpFacade.postDataToURL(mContext, ServerURLsUtil.getAddCreditCardURL(mContext), param.toString(), headers);
    }

    public void addCreditCard(CreditCardBean creditCardData) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        // Uses the user token form here when a user token exists; otherwise the constructor's
        // stored preference stays.
        if (AccountUtil.getUserToken(mContext) != null)
            headers.put(ServerURLsUtil.HEADER_X_MIP_AUTHORIZATION, " TOKEN " + AccountUtil.getUserToken(mContext));
        headers.put("Content-Type", "application/json");

        requestJson = creditCardData.getJsonToAddCreditCard();
        mAsyncHttpFacade.postDataToURL(mContext, ServerURLsUtil.getCreditCardURL(mContext), requestJson, headers);
    }

    public void changeCreditCard(CreditCardBean oldCreditCardData, CreditCardBean newCreditCardData) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        // Same override as addCreditCard: a current user token replaces whatever authorization the
        // constructor stored.
        if (AccountUtil.getUserToken(mContext) != null)
            headers.put(ServerURLsUtil.HEADER_X_MIP_AUTHORIZATION, " TOKEN " + AccountUtil.getUserToken(mContext));
        headers.put("Content-Type", "application/json");

        requestJson = newCreditCardData.getJsonToAddCreditCard();
        // A PUT to the card collection URL plus "/" and the old card's token, with the new card's
        // data as the body.
        mAsyncHttpFacade.putDataToURL(mContext, ServerURLsUtil.getCreditCardURL(mContext) + "/" + oldCreditCardData.cardToken, requestJson, headers);
    }

    public void removeCreditCard(CreditCardBean creditCardData) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);

        // Cards are addressed by their cardToken appended to the collection path.
        String url = ServerURLsUtil.getCreditCardURL(mContext) + "/" + creditCardData.cardToken;
        mAsyncHttpFacade.deleteFromURL(mContext, url, headers);
    }

    public void getListScheduledRecharge() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        headers.put("Content-Type", "application/json");

        mAsyncHttpFacade.getResultFromURL(mContext, ServerURLsUtil.getRechargeURL(mContext), headers);
    }

    public void performScheduledRecharge(RechargeBean rechargeData) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        headers.put("Content-Type", "application/json");

        // Scheduling POSTs to the scheduled path; performChangeScheduledRecharge PUTs the same
        // kind of body to the same path, and removeScheduleRecharge appends the recharge's
        // externalId.
        requestJson = rechargeData.getScheduleJson();
        mAsyncHttpFacade.postDataToURL(mContext, ServerURLsUtil.getScheduleRechargeURL(mContext), requestJson, headers);
    }

    public void performChangeScheduledRecharge(RechargeBean rechargeData) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        headers.put("Content-Type", "application/json");

        requestJson = rechargeData.getScheduleJson();
        mAsyncHttpFacade.putDataToURL(mContext, ServerURLsUtil.getScheduleRechargeURL(mContext), requestJson, headers);
    }

    public void sendRegistrationIdToBackend(String deviceToken) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // Starts from freshly built headers rather than mHeaders and drops authorization from this
        // copy, so the opt-in carries neither a user nor a push credential.
        headers.putAll(ServerURLsUtil.getHeaders(mContext));
        headers.remove(ServerURLsUtil.HEADER_X_MIP_AUTHORIZATION);

        headers.put("Content-Type", "application/json");

        // This local variable shadows the requestJson field, so the field keeps its earlier value.
        String requestJson = "{\"deviceToken\":\"" + deviceToken + "\"}";

        String url = ServerURLsUtil.getPushURL(mContext);
        // Records the URL and the body in the Crashlytics log before sending.
        Crashlytics.log("url:" + url + ", deviceId:" + requestJson);
        mAsyncHttpFacade.putDataToURL(mContext, url, requestJson, headers);
    }

    public void removeScheduleRecharge(RechargeBean rechargeData) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        String url = ServerURLsUtil.getScheduleRechargeURL(mContext) + "/" + rechargeData.externalId;
        mAsyncHttpFacade.deleteFromURL(mContext, url, headers);
    }

    public void performRecharge(RechargeBean rechargeData) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        headers.put("Content-Type", "application/json");

        // An immediate recharge POSTs the bean's getJson body to the recharge URL, the same URL
        // getListScheduledRecharge reads with a GET.
        requestJson = rechargeData.getJson();
        mAsyncHttpFacade.postDataToURL(mContext, ServerURLsUtil.getRechargeURL(mContext), requestJson, headers);
    }

    public void createCustomer(CustomerBean customerData) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        headers.put("Content-Type", "application/json");

        // Creation builds its body through CustomerHelper, whereas changeCustomer uses the bean's
        // own getJson.
        requestJson = CustomerHelper.getRequestJson(customerData);
        mAsyncHttpFacade.postDataToURL(mContext, ServerURLsUtil.getCustomerURL(mContext), requestJson, headers);
    }

    public void changeCustomer(CustomerBean customerData) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        headers.put("Content-Type", "application/json");

        requestJson = customerData.getJson();
        mAsyncHttpFacade.putDataToURL(mContext, ServerURLsUtil.getCustomerURL(mContext), requestJson, headers);
    }

    public void deleteCustomer() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.putAll(mHeaders);
        headers.put("Content-Type", "application/json");

        mAsyncHttpFacade.deleteFromURL(mContext, ServerURLsUtil.getCustomerURL(mContext), headers);
    }

    public void showRechargeHistory(){
        // Passes mHeaders itself, not a copy, so this request uses the shared map as it currently
        // stands.
        mAsyncHttpFacade.getResultFromURL(mContext, ServerURLsUtil.getRechargeHistory(mContext), mHeaders);
    }

    private String getPushTokenAuthenticationHeader(String appId, String serial) {
        // Joins appId and serial with a colon, UTF-8 encodes and Base64-encodes the result without
        // line breaks, then adds the "PUSH " scheme; appId "a" and serial "b" give "PUSH YTpi".
        String complete = String.format("%s:%s", appId, serial);

        byte[] data = new byte[0];
        try {
            data = complete.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encoded = Base64.encodeToString(data, Base64.NO_WRAP);

        return "PUSH " + encoded;
    }

}
