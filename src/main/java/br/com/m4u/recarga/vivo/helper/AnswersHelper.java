/*
 * Reports purchases, add-to-cart events, scheduled recharges, logins and free-form traces to
 * Crashlytics Answers through static calls. Each method wraps its Answers call in a catch-all that
 * hands any exception to Crashlytics.logException, so a reporting failure is not thrown back to
 * the caller. The recharge methods also return quietly on a null model. Item name and item type
 * come from the RechargeBean through the two private helpers, and prices are sent in BRL from
 * model.value.
 */
package br.com.m4u.recarga.vivo.helper;

import android.os.Build;

import br.com.m4u.recarga.vivo.bean.RechargeBean;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;

import java.math.BigDecimal;
import java.util.Currency;

public class AnswersHelper {

    public static final String LOGIN_METHOD_SMS           = "SMS";

    //Nome dos items
    private static final String NAME_SINGLE_RELOAD        = "Recarga avulsa";
    private static final String NAME_QUICK_RELOAD         = "Recarga rápida";
    private static final String NAME_RECURRENCE_RELOAD    = "Recarga programada";

    //Tipos de itens
    private static final String TYPE_RECIPIENT            = "Outro número";
    private static final String TYPE_MY_NUMBER            = "Meu número";



    /**
     * The "MODEL" attribute carries Build.VERSION.SDK_INT, and the success flag is passed through
     * unchanged.
     */
    public static void purchase(RechargeBean model, boolean success) {

        if (model == null) return;

        try {
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(model.value))
                    .putCurrency(Currency.getInstance("BRL"))
                    .putItemName(getItemName(model))
                    .putItemType(getItemType(model))
                    .putCustomAttribute("MODEL", Build.VERSION.SDK_INT )
                    .putSuccess(success));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    public static void product(RechargeBean model) {

        if (model == null) return;

        try {
            Answers.getInstance().logAddToCart(new AddToCartEvent()
                    .putItemPrice(BigDecimal.valueOf(model.value))
                    .putCurrency(Currency.getInstance("BRL"))
                    .putItemName(getItemName(model))
                    .putItemType(getItemType(model)));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Origin tells a schedule made from the confirmation flow (fromConfirmRecharge) apart from one
     * made at Home. Period and Interval are copied from the model as they stand.
     */
    public static void schedulePurchase(RechargeBean model) {

        if (model == null) return;

        try {
            Answers.getInstance().logCustom(new CustomEvent("Schedule Recharge")
                    .putCustomAttribute("Price", BigDecimal.valueOf(model.value))
                    .putCustomAttribute("Origin", model.fromConfirmRecharge ? "Recarga com sucesso" : "Home")
                    .putCustomAttribute("Type", getItemType(model))
                    .putCustomAttribute("Period", model.period)
                    .putCustomAttribute("Interval", model.dateInterval)
                               .putCustomAttribute("MODEL", Build.VERSION.SDK_INT)
                   );
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    public static void actionTrace(String eventName, String actionName) {

        try {
            Answers.getInstance().logCustom(new CustomEvent(eventName)
                    .putCustomAttribute("Action", actionName));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Both the key and the value are chosen by the caller, giving exactly one attribute per event.
     */
    public static void trace(String eventName, String key, String value) {

        try {
            Answers.getInstance().logCustom(new CustomEvent(eventName)
                    .putCustomAttribute(key, value));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    public static void logIn(String method, boolean success) {

        try {
            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod(method)
                    .putSuccess(success));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * The order of checks matters. A scheduled recharge is named as recurring even when
     * quickRecharge is also true, and only when neither holds is it a single recharge.
     */
    private static String getItemName(RechargeBean model) {

        if (model.isScheduled()) {
            return NAME_RECURRENCE_RELOAD;
        } else if (model.quickRecharge) {
            return NAME_QUICK_RELOAD;
        } else {
            return NAME_SINGLE_RELOAD;
        }

    }

    /**
     * A missing customer counts as the user's own number. Otherwise the check is a substring test,
     * so any model.msisdn found within customer.msisdn also counts as the user's own, and every
     * other number is a recipient.
     */
    private static String getItemType(RechargeBean model) {

        if (model.customer == null || model.customer.msisdn.contains(model.msisdn)) {
            return TYPE_MY_NUMBER;
        } else {
            return TYPE_RECIPIENT;
        }

    }

}
