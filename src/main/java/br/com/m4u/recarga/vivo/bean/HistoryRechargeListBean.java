/*
 * Parses a JSON array of recharge history entries into a list, implementing the framework's parse
 * contract. parse builds a new bean from the text and returns it, logging and returning null when
 * the text is not a valid array or an entry fails to parse.
 */
package br.com.m4u.recarga.vivo.bean;

import br.com.bellalio.android.framework.async.parser.ParseableBean;
import br.com.bellalio.android.framework.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryRechargeListBean implements ParseableBean, Serializable {

	private static final long serialVersionUID = -3141398556632400899L;

	private static final String TAG = "ListHistoryRechargeBean";

	public List<HistoryRechargeBean> historyRechargeList;

	public HistoryRechargeListBean() {

	}

	public HistoryRechargeListBean(JSONArray jsonArray) throws JSONException {
		if (jsonArray != null) {
			// The list stays null for a null array or the no-argument constructor, and
			// getHistoryListSize then throws NullPointerException.
			historyRechargeList = new ArrayList<HistoryRechargeBean>(jsonArray.length());
			for (int j = 0; j < jsonArray.length(); j++) {
				historyRechargeList.add(new HistoryRechargeBean(jsonArray.getJSONObject(j)));
			}
		}
	}

	@Override
	public ParseableBean parse(String data) {

		JSONArray jsonArray;

		try {
			jsonArray = new JSONArray(data);
			return new HistoryRechargeListBean(jsonArray);
		} catch (JSONException e) {
			LogUtil.error(TAG, "Erro ao parsear HistoryRechargeListBean", e);
		}   
		return null;
	}

	public int getHistoryListSize() {
		return historyRechargeList.size();
	}  

}
