/*
 * Keeps the recharge values offered to a customer split into a first page and an optional second
 * page. They are built from a JSON array holding one or two arrays of value objects. build is the
 * entry point and always hands the constructor non-null lists, which getList relies on. The
 * all-disabled and any-disabled checks look only at the first page, while value lookups scan the
 * first page and then the second, with disabled tests delegated to RechargeHelper or to each
 * value.
 */
package br.com.m4u.recarga.vivo.bean;

import br.com.m4u.recarga.vivo.helper.RechargeHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductValueListBean {

    private static final long serialVersionUID = 2756127281656673531L;

    private List<RechargeValueBean> firstPageList;

    private List<RechargeValueBean> secondPageList;

    ProductValueListBean(List<RechargeValueBean> firstPageList, List<RechargeValueBean> secondPageList) {
        this.firstPageList = firstPageList;
        this.secondPageList = secondPageList;
    }

    /**
     * A null or empty first page counts as all disabled, and the second page is never consulted.
     */
    public boolean getAreAllRechargeValueDisabled() {
        if(this.firstPageList == null || this.firstPageList.size() == 0) {
            return true;
        }

        return RechargeHelper.areAllRechargeValueDisabled(firstPageList);
    }

    public boolean getAreAllScheduledRechargeValueDisabled() {
        if(this.firstPageList == null || this.firstPageList.size() == 0) {
            return true;
        }

        return RechargeHelper.areAllScheduledRechargeValueDisabled(firstPageList);
    }

    /**
     * Checks both pages for the given period, and the result is true if either page reports a
     * disabled value.
     */
    public boolean hasAnyScheduledRechargeValueDisabledForSelectedPeriod(String period) {
        boolean firstPageContainsDisabled = RechargeHelper.hasAnyScheduledRechargeValueDisabledForSelectedPeriod(firstPageList, period);
        boolean secondPageContainsDisabled = RechargeHelper.hasAnyScheduledRechargeValueDisabledForSelectedPeriod(secondPageList, period);

        return firstPageContainsDisabled || secondPageContainsDisabled;
    }

    /**
     * Returns a new list, first page then second. firstPageList must be non-null, which build
     * guarantees.
     */
    public List<RechargeValueBean> getList() {
        List<RechargeValueBean> completeList = new ArrayList<>();
        completeList.addAll(this.firstPageList);

        if(this.secondPageList != null) {
            completeList.addAll(this.secondPageList);
        }

        return completeList;
    }

    public List<RechargeValueBean> getFirstPageList() {
        return firstPageList;
    }

    public List<RechargeValueBean> getSecondPageList() {
        return secondPageList;
    }

    /**
     * A first-page match is returned even when disabled, while a second-page match must be
     * enabled. Comparison is exact double equality, so 15.5 matches only a value stored as exactly
     * 15.5. A null first page returns null without looking at the second.
     */
    public RechargeValueBean selectByValue(double value) {
        if (this.firstPageList != null) {
            for (RechargeValueBean rechargeValueBean : this.firstPageList) {
                if (value == rechargeValueBean.value) {
                    return rechargeValueBean;
                }
            }

            if (this.secondPageList != null) {
                for (RechargeValueBean rechargeValueBean : this.secondPageList) {
                    if (value == rechargeValueBean.value
                            && !rechargeValueBean.isDisable()) {
                        return rechargeValueBean;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Parses the text with Double.parseDouble, so non-numeric text throws NumberFormatException.
     * Returns false only when an enabled entry with exactly that value exists on either page, and
     * a value found on neither page counts as disabled. Example: "20" with an enabled 20.0 on page
     * two gives false.
     */
    public boolean valueIsDisabled(String value) {

        Double valueSelected = Double.parseDouble(value);

        if (this.firstPageList != null) {
            for (RechargeValueBean rechargeValueBean : this.firstPageList) {
                if (valueSelected == rechargeValueBean.value && !rechargeValueBean.isDisable()) {
                    return false;
                }
            }

            if (this.secondPageList != null) {
                for (RechargeValueBean rechargeValueBean : this.secondPageList) {
                    if (valueSelected == rechargeValueBean.value && !rechargeValueBean.isDisable()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns the first entry flagged selected, first page before second, or null when none is
     * flagged.
     */
    public RechargeValueBean getSelectedValueByDefault() {
        if (this.firstPageList != null) {
            for (RechargeValueBean rechargeValueBean : this.firstPageList) {
                if (rechargeValueBean.selected) return rechargeValueBean;
            }

            if (this.secondPageList != null) {
                for (RechargeValueBean rechargeValueBean : this.secondPageList) {
                    if (rechargeValueBean.selected) return rechargeValueBean;
                }
            }
        }

        return null;
    }

    /**
     * Unlike the all-disabled getters, a null first page here yields false.
     */
    public boolean hasAnyRechargeValueDisabled() {
        return this.firstPageList != null
                ? RechargeHelper.hasAnyRechargeValueDisabled(firstPageList)
                : false;
    }

    public boolean hasAnyScheduledRechargeValueDisabled() {
        return this.firstPageList != null
                ? RechargeHelper.hasAnyScheduledRechargeValueDisabled(firstPageList)
                : false;
    }

    /**
     * A missing key yields two empty pages. With one inner array only the first page is filled,
     * and with two arrays both pages are filled. Any other length leaves both pages empty and only
     * prints a notice. Each entry must itself be a JSON array for the cast to succeed.
     */
    public static ProductValueListBean build(JSONObject json) throws JSONException {
        List<RechargeValueBean> firstPageList = new ArrayList<>();
        List<RechargeValueBean> secondPageList = new ArrayList<>();

        if(json.has("productValuesList")) {
            JSONArray array = json.getJSONArray("productValuesList");

            switch(array.length()) {
                case 1:
                    firstPageList.addAll(parseRechargeValueList(((JSONArray) array.get(0))));
                    break;
                case 2:
                    firstPageList.addAll(parseRechargeValueList(((JSONArray) array.get(0))));
                    secondPageList.addAll(parseRechargeValueList(((JSONArray) array.get(1))));
                    break;
                default:
                    System.out.printf("User with not expected values values");
            }
        }

        return new ProductValueListBean(firstPageList, secondPageList);
    }

    /**
     * Converts each element, which must be a JSON object, into a RechargeValueBean, keeping the
     * original order.
     */
    private static List<RechargeValueBean> parseRechargeValueList(JSONArray array) throws JSONException {
        List<RechargeValueBean> list = new ArrayList<>();

        for(int i = 0; i < array.length(); i++) {
            list.add(new RechargeValueBean(array.getJSONObject(i)));
        }

        return list;
    }
}
