/*
 * Holds the home-screen state parsed from a server JSON object: customer, quick-recharge and
 * recent-number lists, scheduled recharges, and recharge values with their derived disabled flags.
 * getInstance hands out one shared instance that uptade refills in place, while the JSONObject
 * constructor and parse build separate instances. Keys missing from a later payload leave the
 * earlier customer and lists in place, so the shared object carries state across updates. Parcel
 * support carries only the two disabled flags.
 */
package br.com.m4u.recarga.vivo.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.bellalio.android.framework.async.parser.ParseableBean;
import br.com.bellalio.android.framework.util.LogUtil;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeBean implements Parcelable, ParseableBean {

    private static final long serialVersionUID = 2616561275773286531L;

    public CustomerBean customer;

    public List<AppMessageBean> appMessageList;

    public List<QuickRechargeBean> quickRechargeList;

    public List<RecentNumberBean> recentNumberList;

    public List<ScheduledRechargeBean> scheduleRechargeList;

    /**
     * Stays true until buildHome reads the required carrierServiceAvailable key.
     */
    public boolean carrierServiceAvailable = true;

    /**
     * Both disabled flags are recomputed from productValueList at the end of every buildHome, and
     * they are true when the first page is empty.
     */
    public boolean areAllRechargeValueDisabled;

    public boolean areAllScheduledRechargeValueDisabled;

    public ProductValueListBean productValueList;

    private static final String TAG = HomeBean.class.getSimpleName();

    public HomeBean(){}

    /**
     * Reads the two flags in the order writeToParcel writes them. Every other field keeps its
     * default, so carrierServiceAvailable comes back true and the lists come back null.
     */
    protected HomeBean(Parcel in) {
        areAllRechargeValueDisabled = in.readByte() != 0;
        areAllScheduledRechargeValueDisabled = in.readByte() != 0;
    }

    public HomeBean(JSONObject json) throws JSONException {
        buildHome(json);
    }

    public static final Creator<HomeBean> CREATOR = new Creator<HomeBean>() {
        @Override
        public HomeBean createFromParcel(Parcel in) {
            return new HomeBean(in);
        }

        @Override
        public HomeBean[] newArray(int size) {
            return new HomeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte order here must match the Parcel constructor.
        dest.writeByte((byte) (areAllRechargeValueDisabled ? 1 : 0));
        dest.writeByte((byte) (areAllScheduledRechargeValueDisabled ? 1 : 0));
    }

    /**
     * Creates the shared instance empty on first call and returns that same instance afterwards,
     * and callers fill it through uptade.
     */
    public static HomeBean getInstance(Context ctx) {
        Crashlytics.log("Pegou a instancia da home");

        if (ourInstance == null) {
            ourInstance = new HomeBean();
        }

        return ourInstance;
    }

    private static HomeBean ourInstance;

    /**
     * Parses the text twice: once for the Gson-mapped scheduled list and once for buildHome.
     * scheduleRechargeList is always replaced, with an empty list when rechargeScheduleds is
     * absent. Malformed text throws JSONException before any field changes.
     */
    public void uptade(String json) throws JSONException {
        JSONObject homeJson = new JSONObject(json);

        scheduleRechargeList = getScheduleRechargeBuyedList(json);

        buildHome(homeJson);
    }

    private void buildHome(JSONObject json) throws JSONException {
        if (json != null) {

            // getBoolean throws JSONException when the key is missing or not convertible to
            // boolean, which aborts the rest of the build.
            this.carrierServiceAvailable = json.getBoolean("carrierServiceAvailable");

            if (json.has("customer")) {
                this.customer = new CustomerBean(json.getJSONObject("customer"));
            }

            // contractType is stored on the current customer, which can be one kept from an
            // earlier build when this JSON has no customer key.
            if (json.has("contractType") && this.customer != null) {
                this.customer.contractType = json.getString("contractType");
            }

            Crashlytics.log((this.customer != null ? this.customer.msisdn : null) + "Atualizei/criei a home");

            // Always rebuilt. With no productValuesList key both pages are empty, which makes the
            // two flags below true.
            this.productValueList = ProductValueListBean.build(json);

            // Each list is replaced only when its key is present, and each element must be a JSON
            // object or getJSONObject throws.
            if (json.has("quickRechargeList")) {
                JSONArray arrayQuickRecharge = json.getJSONArray("quickRechargeList");
                this.quickRechargeList = new ArrayList<>(arrayQuickRecharge.length());

                for (int i = 0; i < arrayQuickRecharge.length(); i++) {
                    this.quickRechargeList.add(new QuickRechargeBean(arrayQuickRecharge.getJSONObject(i)));
                }
            }

            if (json.has("recentRechargedNumberList")) {
                JSONArray numberList = json.getJSONArray("recentRechargedNumberList");
                this.recentNumberList = new ArrayList<>(numberList.length());

                for (int i = 0; i < numberList.length(); i++) {
                    this.recentNumberList.add(new RecentNumberBean(numberList.getJSONObject(i)));
                }
            }

            this.areAllRechargeValueDisabled = productValueList.getAreAllRechargeValueDisabled();

            this.areAllScheduledRechargeValueDisabled = productValueList.getAreAllScheduledRechargeValueDisabled();
        }
    }

    /**
     * Maps each element of rechargeScheduleds onto ScheduledRechargeBean with Gson by field name.
     * Returns an empty list, never null, when the key is absent.
     */
    public List<ScheduledRechargeBean> getScheduleRechargeBuyedList(String json) throws JSONException {

        JSONObject jSONObject = new JSONObject(json);

        List<ScheduledRechargeBean> listOfScheduledRecharge = new ArrayList<>();

        if (jSONObject.has("rechargeScheduleds")) {
            Gson gson = new Gson();
            JsonElement element = new JsonParser().parse(json);
            JsonObject jsonObject = element.getAsJsonObject();

            for (JsonElement recharge : jsonObject.getAsJsonArray("rechargeScheduleds")) {

                ScheduledRechargeBean obj;
                obj = gson.fromJson(recharge, ScheduledRechargeBean.class);

                listOfScheduledRecharge.add(obj);

            }
        }
        return listOfScheduledRecharge;
    }

    /**
     * True only when a second page exists and holds at least one value.
     */
    public boolean hasExtraValues() {
        return productValueList != null
                && productValueList.getSecondPageList() != null
                && productValueList.getSecondPageList().size() > 0;
    }

    public boolean hasRechargeScheduleds() {
        return scheduleRechargeList != null
                ? scheduleRechargeList.size() > 0
                : false;
    }

    /**
     * True when the combined first- and second-page list is non-empty.
     */
    public boolean hasProductValuesToShow() {
        return (productValueList != null && productValueList.getList() != null)
                ? (productValueList.getList().size() > 0)
                : false;
    }

    /**
     * Builds a fresh instance, not the shared one. Any failure is logged and yields null.
     */
    @Override
    public ParseableBean parse(String data) {
        try{
            JSONObject jsonObject = new JSONObject(data);
            return new HomeBean(jsonObject);

        }catch(Exception e) {
            LogUtil.error(TAG, "Erro ao parsear HomeBean", e);
            return null;
        }
    }
}
