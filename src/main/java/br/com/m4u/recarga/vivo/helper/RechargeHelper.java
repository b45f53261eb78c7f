/*
 * Helpers for the recharge screens. They summarise the enabled and scheduled flags over lists of
 * RechargeValueBean, build RechargeBean requests, and convert a schedule's anniversary between
 * text and a numeric index. Requests can be built from a scheduled recharge, from a chosen price,
 * or from a changed schedule. getAniversarioFormated renders a date as text for a period, and
 * getAniversario maps that text back to an index: "1 e 16" gives 1 and "10 e 25" gives 10. Every
 * bean that is built gets the account's own number as customer msisdn through
 * initRechargeCustomer.
 */
package br.com.m4u.recarga.vivo.helper;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.CustomerBean;
import br.com.m4u.recarga.vivo.bean.HomeBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.bean.RechargeValueBean;
import br.com.m4u.recarga.vivo.bean.ScheduledRechargeBean;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import br.com.m4u.recarga.vivo.util.UIFormatterUtils;
import br.com.bellalio.android.framework.util.PreferencesUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RechargeHelper {
	private static final String mensal = "mensal";
	private static final String quinzenal = "quinzenal";
	private static final String semanal = "semanal";
	
	public static boolean areAllRechargeValueDisabled(List<RechargeValueBean> listValues) {
		for (RechargeValueBean rechargeValueBean : listValues) {
			if(rechargeValueBean.enabled) {
				return false;
			}
		}
		
		return true;
	}

	public static boolean hasAnyRechargeValueDisabled(List<RechargeValueBean> listValues) {
		for (RechargeValueBean rechargeValueBean : listValues) {
			if(!rechargeValueBean.enabled) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each helper overwrites idx only when the frequency names its period, compared
	 * case-insensitively, so an unknown frequency yields 0. For example, ("MENSAL","05") gives 5,
	 * and monthly text that is not an integer throws NumberFormatException.
	 */
	public static int getAniversario(
		final String frequency, final String aniversario) {
		
		int idx = 0;
		
		idx = getAniversarioMensal(frequency, aniversario, idx);
		idx = getAniversarioQuinzenal(frequency, aniversario, idx);
		idx = getAniversarioSemanal(frequency, aniversario, idx);
		
		return idx;
	}

	private static int getAniversarioMensal(final String frequency,
			final String aniversario, int idx) {
		
		if(frequency.equalsIgnoreCase(mensal)) {
			idx = Integer.parseInt(aniversario);
		}
		return idx;
	}

	private static int getAniversarioQuinzenal(final String frequency,
			final String aniversario, int idx) {
		
		if(frequency.equalsIgnoreCase(quinzenal)) {
			// Any text containing "16" counts as the 1st and 16th pair, so both "1 e 16" and "16"
			// give 1; anything else gives 10.
			idx = aniversario.contains("16") ? 1 : 10;
		}
		return idx;
	}

	private static int getAniversarioSemanal(final String frequency,
			final String aniversario, int idx) {
		
		if(frequency.equalsIgnoreCase(semanal)) {
			// Accents are stripped and case is lowered before matching, so "Terça-feira" becomes
			// "terca-feira" and gives 2. Text naming none of segunda to sabado, domingo included,
			// gives 7.
			idx = StringHelper.removeAccentuation(aniversario).toLowerCase().contains("segunda") ? 1 :
				(StringHelper.removeAccentuation(aniversario).toLowerCase().contains("terca") ? 2 :
					(StringHelper.removeAccentuation(aniversario).toLowerCase().contains("quarta") ? 3 :
						(StringHelper.removeAccentuation(aniversario).toLowerCase().contains("quinta") ? 4 :
							(StringHelper.removeAccentuation(aniversario).toLowerCase().contains("sexta") ? 5 :
							(StringHelper.removeAccentuation(aniversario).toLowerCase().contains("sabado") ? 6 : 7)))));
		}
		return idx;
	}
	
	public static String getReceiverName(Context context, String msisdnReceiver) {
		// The saved contact name is keyed by the receiver's number. When the receiver is the
		// account's own number, the my-number string replaces it; otherwise the result may be
		// null.
		String receiverName = PreferencesUtils.getStringPreference(context, msisdnReceiver, null);
		receiverName = AccountUtil.getMsisdn(context).equals(msisdnReceiver) ? context.getString(
				R.string.recargaMulti_home_myNumber) : receiverName;
		return receiverName;
	}
	
	public static String getReceiverNumber(String msisdnReceiver) {
		return UIFormatterUtils.getMsisdnFormatted(msisdnReceiver);
	}

	public static RechargeBean initRechargeBean(final Context context, final ScheduledRechargeBean scheduledBean) {
		final RechargeBean rechargeBean = new RechargeBean();

		initRechargeCustomer(context, rechargeBean);

		// The formatted value text must parse as a Java double, or Double.parseDouble throws.
		rechargeBean.value = Double.parseDouble(scheduledBean.getValueFormated());
		rechargeBean.msisdn = scheduledBean.msisdnReceiver;
		rechargeBean.externalId = scheduledBean.externalId;
		rechargeBean.customer.creditCard = scheduledBean.creditCard;
		// "MENSAL" becomes "Mensal", and dateInterval is rendered back into anniversary text for
		// the same period.
		rechargeBean.period = StringHelper.upperCaseFirst(scheduledBean.period.toLowerCase());
		rechargeBean.dateInterval = getAniversarioFormated(scheduledBean.period, scheduledBean.dateInterval);

		return rechargeBean;
	}

	private static void initRechargeCustomer(Context context, RechargeBean rechargeBean) {
		if (rechargeBean.customer == null) {
			rechargeBean.customer = new CustomerBean();
		}
		rechargeBean.customer.msisdn = AccountUtil.getMsisdn(context);
	}

	public static RechargeBean initRechargeBean(final Activity act, final int price, final String msisdnReceiver,
												final HomeBean homeBean) {
		final RechargeBean rechargeBean = new RechargeBean();

		initRechargeCustomer(act, rechargeBean);

		rechargeBean.value = price;
		rechargeBean.msisdn = msisdnReceiver;
		// The card is taken from the home data only when that data carries a customer card;
		// otherwise the customer's card is left as it is.
		if(rechargeBean.customer.creditCard == null) {
			if(homeBean.customer != null && homeBean.customer.creditCard != null) {
				rechargeBean.customer.creditCard = homeBean.customer.creditCard;
			}
		}
		return rechargeBean;
	}

	public static String getAniversarioFormated(String period, long dateInterval) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateInterval);
		Date dateToQuinzenal = cal.getTime();

		// Monthly schedules keep the two-digit day, for example "05". For quinzenal, a date on day
		// 01 or 16 gives "1 e 16" and any other day gives "10 e 25". For semanal, the result is
		// the full weekday name in the device's default locale.
		String aniversario = (String) DateFormat.format("dd", dateToQuinzenal);
		aniversario = period.equalsIgnoreCase(RechargeHelper.quinzenal) ? ((String) DateFormat
				.format("dd", dateToQuinzenal)).matches("01|16") ? "1 e 16"
				: "10 e 25" : aniversario;


		aniversario = period.equalsIgnoreCase(RechargeHelper.semanal) ? (String) DateFormat
				.format("EEEE", dateToQuinzenal) : aniversario;

		return aniversario;
	}

	/**
	 * Unlike the other builders, this one always replaces the card with the argument, even when it
	 * is null, and copies no period or interval.
	 */
	public static RechargeBean initChangeSheduledRechargeBean(final Activity act, final int price, final RechargeBean scheduledBean, CreditCardBean creditCard) {
		final RechargeBean rechargeBean = new RechargeBean();

		initRechargeCustomer(act, rechargeBean);

		rechargeBean.value = price;
		rechargeBean.msisdn = scheduledBean.msisdn;
		rechargeBean.externalId = scheduledBean.externalId;
		rechargeBean.customer.creditCard = creditCard;

		return rechargeBean;
	}

	public static void updateRechargeValueListWithScheduleName(
			List<RechargeValueBean> listRechargeValue, String scheduleName) {

		// The flag is recomputed for every entry, so flags set for an earlier schedule name are
		// cleared. The name is lower-cased before lookup and must not be null.
		for (RechargeValueBean bean : listRechargeValue) {
			if(bean.scheduledRechargeEnabled != null && bean.scheduledRechargeEnabled.contains(scheduleName.toLowerCase())) {
				bean.scheduledEnabled = true;
			} else {
				bean.scheduledEnabled = false;
			}
		}
	}

	/**
	 * Returns true for a null or empty list, and whenever no entry has any scheduled period.
	 */
	public static boolean areAllScheduledRechargeValueDisabled(List<RechargeValueBean> rechargeValueList) {
		if (rechargeValueList != null) {
			for (int i = 0; i < rechargeValueList.size(); i++) {
				RechargeValueBean rechargeValueBean = rechargeValueList.get(i);
				if (rechargeValueBean.scheduledRechargeEnabled != null && rechargeValueBean.scheduledRechargeEnabled.size() > 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns true as soon as one entry has no scheduled period, and false for a null or empty
	 * list.
	 */
	public static boolean hasAnyScheduledRechargeValueDisabled(List<RechargeValueBean> rechargeValueList) {
		if (rechargeValueList != null) {
			for (int i = 0; i < rechargeValueList.size(); i++) {
				RechargeValueBean rechargeValueBean = rechargeValueList.get(i);

				if (rechargeValueBean.scheduledRechargeEnabled == null || rechargeValueBean.scheduledRechargeEnabled.size() == 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns true as soon as one entry lists the lower-cased period; the list must not be null.
	 */
	public static boolean hasAnyScheduledRechargeValueDisabledForSelectedPeriod(List<RechargeValueBean> rechargeValueList, String scheduledPeriodLowercase) {
		for (int i = 0; i < rechargeValueList.size(); i++) {
			RechargeValueBean rechargeValueBean = rechargeValueList.get(i);

			if (rechargeValueBean.scheduledRechargeEnabled != null && rechargeValueBean.scheduledRechargeEnabled.contains(scheduledPeriodLowercase.toLowerCase())) {
				return true;
			}
		}

		return false;
	}
}
