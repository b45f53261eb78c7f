/*
 * Wraps recharge values for display in a list, where a holder with no value stands for an extra
 * empty item. convertToExibitionListInInstantAdapter wraps each value in input order and, when
 * asked, appends one empty holder at the end; isHoldingValueItem tells the two kinds apart.
 */
package br.com.m4u.recarga.vivo.adapter;

import br.com.m4u.recarga.vivo.bean.RechargeValueBean;

import java.util.ArrayList;
import java.util.List;

public class RechargeValueScreenHolder {

	private RechargeValueBean rechargeValueBean;

	/**
	 * Starts true for both constructors through the instance initializer below; nothing in this
	 * class reads or changes it.
	 */
	public boolean isVisible;

	{
		isVisible = true;
	}

	public RechargeValueScreenHolder() {	}

	public RechargeValueScreenHolder(RechargeValueBean rechargeValueBean) {
		this.rechargeValueBean = rechargeValueBean;
	}

	public boolean isHoldingValueItem() {
		return rechargeValueBean != null;
	}

	public RechargeValueBean getRechargeValueBean() {
		return rechargeValueBean;
	}

	@Override
	public boolean equals(Object object) {

		if (this == object) {
			return true;
		}

		// Two empty holders are equal and an empty holder never equals a filled one; two filled
		// holders compare their value fields by reference first, then by equals on getValue.
		RechargeValueScreenHolder rechargeValueScreenHolder = (RechargeValueScreenHolder) object;

		if (rechargeValueBean == null && rechargeValueScreenHolder.getRechargeValueBean() == null) {
			return true;
		} else if (rechargeValueBean == null && rechargeValueScreenHolder.getRechargeValueBean() != null) {
			return false;
		} else if (rechargeValueBean != null && rechargeValueScreenHolder.getRechargeValueBean() == null) {
			return false;
		}

		if (rechargeValueBean.value == rechargeValueScreenHolder.getRechargeValueBean().value) {
			return true;
		}

        return rechargeValueBean.getValue().equals(rechargeValueScreenHolder.getRechargeValueBean().getValue());
	}

	public static List<RechargeValueScreenHolder> convertToExibitionListInInstantAdapter(List<RechargeValueBean> rechargeValue, boolean withEmptyItem) {

		List<RechargeValueScreenHolder> rechargeValueScreenHolderList = new ArrayList<RechargeValueScreenHolder>();

		// A null list throws NullPointerException here; an empty list gives either an empty result
		// or a single empty holder.
		for (RechargeValueBean rechargeValueBean : rechargeValue) {
			rechargeValueScreenHolderList.add(new RechargeValueScreenHolder(rechargeValueBean));
		}

		if (withEmptyItem) {
			rechargeValueScreenHolderList.add(new RechargeValueScreenHolder());
		}

		return rechargeValueScreenHolderList;
	}
}
