/*
 * Shared keys, codes and patterns used across screens. They cover intent extra and bundle keys,
 * drawer positions, and activity request and result codes. They also hold card brand keys with
 * their display labels, and regular expressions that classify a card number by its leading digits.
 */
package br.com.m4u.recarga.vivo.constants;

import java.util.HashMap;

/**
 * Classe de constantes.
 */

public class Constants {

    public static final String SHOW_DRAWER = "showDrawer";

    public static final int CONTACT_PICK = 3000;

    /**
     * Drawer item positions numbered 0 to 7. Each must stay distinct so that a position identifies
     * exactly one item.
     */
    public static final int HOME = 0;
    public static final int CREDITCARD = 1;
    public static final int SCHEDULERECHARGE = 2;
    public static final int NOTIFICATION = 3;
    public static final int ACCOUNT = 4;
    public static final int HISTORY = 5;
    public static final int SHARE = 6;
    public static final int ABOUT = 7;

    public static final String REQUEST_CODE = "requestCode";
    public static final String RECHARGE_RESULT = "rechargeResult";
    // For Unica Base
    public static final int REQUEST_CODE_FROM_BASE_UNICA = 8000;
    /**
     * Activity request codes. Each must be unique so that a returned result can be matched to the
     * request that started it.
     */
    public static final int REQUEST_CODE_ADD_FISRT_CREDIT_CARD = 7000;
    public static final int REQUEST_CODE_ADD_CREDIT_CARD = 5000;
    public static final int REQUEST_CODE_EXCLUDE_CREDIT_CARD = 4000;
    public static final int REQUEST_CODE_CHANGE_CREDIT_CARD = 9000;
    public static final int REQUEST_CODE_CHANGE_RECHARGE = 6000;
    public static final int REQUEST_CODE_CONFIRM_RECHARGE = 2000;
    public static final int REQUEST_CODE_HOME = 1000;
    public static final int SCHEDULED_RECHARGE_TO_BE_EXCLUDED = 200;
    /**
     * Codes passed with runtime permission requests. The permission callback receives the same
     * number back, which tells which permission was asked for.
     */
    public static final int REQUEST_CODE_PERMISSION_RECEIVE_SMS = 1;
    public static final int REQUEST_CODE_PERMISSION_CALL_PHONE = 2;
    public static final int REQUEST_CODE_PERMISSION_READ_CONTACTS = 3;

    /**
     * Fully qualified extra names. Sender and receiver must use exactly these strings.
     */
    public static final String EXTRA_SMS_MSISDN = "br.com.bellalio.recarga.multi.EXTRA_SMS_MSISDN";
    public static final String EXTRA_SMS_REQUEST_AUTH_URL = "br.com.bellalio.recarga.multi.EXTRA_REQUEST_SMS_AUTH_URL";
    public static final String EXTRA_CREDIT_CARD_FROM_MENU = "br.com.bellalio.recarga.multi.EXTRA_CREDIT_CARD_FROM_MENU";

    public static final String USSD = "*321";
    public static final String URA = "*7000";

    /**
     * Keys for passing beans and flags between screens. The writer and the reader must use the
     * same constant.
     */
    public static String HOME_BEAN = "homeBean";
    public static String CREDIT_CARD_BEAN = "creditcard";
    public static String CREDIT_CARD_TO_BE_EXCLUDED = "creditcardtobeexcluded";
    public static String CREDIT_CARD_TO_BE_CHANGED = "creditcardtobechanged";
    public static String RECHARGE_RESULT_BEAN = "messageBean";
    public static String RECHARGE_BEAN = "rechargeBean";
    public static String RECHARGE_VALUE_LIST_BEAN = "RechargeValueListBean";
    public static String DRAWER_POSITION = "position";
    public static String BACK_TO_HOME = "backToHome";
    public static String CREDIT_CARD_IS_LAST = "creditcardislast";
    public static String MESSAGE_KEY_CREDIT_CARD = "credit.card.creation.text";

    // credit card consts
    public static String CATEGORY_CREDIT_CARD = "categoryCreditcard";
    public static final String CREDIT_CARD_POSITION = "creditcardposition";


    /**
     * Security code lengths: 3 digits by default, and 4 for the longer variant.
     */
    public static int CVV_DIGITS = 3;

    public static int CVV2_DIGITS = 4;
    public static String MSG_TITLE = "msgTitle";
    public static String MSG_BODY = "msgBody";
    /**
     * Kept distinct from RECHARGE_RESULT_ERROR_PAYMENT_IN_FIRST_RECHARGE (300) so the two payment
     * failures can be told apart.
     */
    public static final int RECHARGE_RESULT_ERROR_PAYMENT = 301;
    public static final String EDIT_ACCOUNT = "editaccount";
    public static final String FOOTER_BANNER_DATE = "footerBannerDate";


    /**
     * Account profile type keys, compared as exact uppercase strings.
     */
    public static final String PROFILE_TYPE_KEY_PREPAID = "PREPAID";
    public static final String PROFILE_TYPE_KEY_POSPAID = "POSPAID";
    public static final String PROFILE_TYPE_KEY_CONTROLE = "CONTROLE";

    // Tipos de cartao
    public static final String CREDIT_CARD_KEY_AMEX = "AMEX";
    /**
     * Shorter Diners key. It has no entry in creditCards, so a label lookup with "DINE" returns
     * null.
     */
    public static final String CREDIT_CARD_KEY_DINERS_2 = "DINE";
    public static final String CREDIT_CARD_KEY_DINERS = "DINERS";
    public static final String CREDIT_CARD_KEY_MASTER = "MASTER";
    public static final String CREDIT_CARD_KEY_ELO = "ELO";
    public static final String CREDIT_CARD_KEY_VISA = "VISA";
    public static final String CREDIT_CARD_KEY_HYPERCARD = "HYPERCARD";


    /**
     * Display labels, looked up by brand key in creditCards. Only the Master and Visa labels use
     * mixed case.
     */
    public static String CREDIT_CARD_LABEL_AMEX = "AMEX";
    public static String CREDIT_CARD_LABEL_DINERS = "DINERS";
    public static String CREDIT_CARD_LABEL_MASTER = "MasterCard";
    public static String CREDIT_CARD_LABEL_ELO = "ELO";
    public static String CREDIT_CARD_LABEL_VISA = "Visa";
    public static String CREDIT_CARD_LABEL_HYPERCARD = "HYPERCARD";

    //Resultados da recarga
    public static final int RECHARGE_RESULT_SUCCESS = 200;
    /**
     * 500 is the generic recharge error, and 300 below marks a payment failure on a first
     * recharge. The success code 200 is shared with CREDIT_CARD_RESULT_SUCCESS and RESULT_CODE_OK.
     */
    public static final int RECHARGE_RESULT_ERROR = 500;
    public static final int RECHARGE_RESULT_ERROR_PAYMENT_IN_FIRST_RECHARGE = 300;

    /**
     * 1000 ms × 60 × 60 = 3,600,000, which fits well inside the int range.
     */
    public static final int ONE_HOUR_INMILLIS = 1000 * 60 * 60;

    // Credit Card Result Code
    public static final int CREDIT_CARD_RESULT_SUCCESS = 200;

    // Results
    public static final int RESULT_CODE_OK = 200;
    /**
     * Shares 500 with RECHARGE_RESULT_ERROR, so the two cannot be told apart by value alone.
     */
    public static final int RESULT_CODE_ERROR = 500;

    // Credit Card Result Messages
    public static final String RECHARGE_CARD_DENIED_FIRST_ATTEMPT = "firstAttempt";

    // credit card types
    public static String REG_VISA = "^4[0-9]{5}.*";
    /**
     * These are prefix patterns for String.matches over the whole number, and each ends in .* so
     * only the leading digits decide. REG_VISA above needs a 4 plus five more digits, so "411111"
     * matches but "4111" does not. This pattern needs 34 or 37.
     */
    public static String REG_AMEX = "^3[47].*";
    public static String REG_MASTER = "^5[0-9]{5}.*";
    /**
     * Some ELO prefixes also fit broader patterns: 401178 fits REG_VISA and 504175 fits
     * REG_MASTER. The ELO test therefore has to run before those for such numbers to be labelled
     * ELO.
     */
    public static String REG_ELO = "^636[0-9]{3}.*|^40117[0-9]{1}.*|^438935.*|^451416.*|^45763[0-9]{1}.*|^504175.*|^5067[0-9]{2}.*|^627780.*";
    /**
     * A number starting 3841 also fits REG_DINERS (3, then 8, then three digits), so this test
     * must run before Diners for it to count as HYPERCARD.
     */
    public static String REG_HYPERCARD = "^606282.*|3841.*";
    /**
     * Accepts 300 to 305, 36 or 38, each followed by three more digits. For example, 36123 and
     * 301234 both match.
     */
    public static String REG_DINERS = "^3(?:0[0-5]|[68])[0-9]{3}.*";

    // Credit card label
    public static final HashMap<String, String> creditCards = new HashMap<>(5);

    static {
        // Runs once when the class loads, so the brand-to-label map is full before any code reads
        // it.
        creditCards.put(CREDIT_CARD_KEY_AMEX, CREDIT_CARD_LABEL_AMEX);
        creditCards.put(CREDIT_CARD_KEY_MASTER, CREDIT_CARD_LABEL_MASTER);
        creditCards.put(CREDIT_CARD_KEY_VISA, CREDIT_CARD_LABEL_VISA);
        creditCards.put(CREDIT_CARD_KEY_DINERS, CREDIT_CARD_LABEL_DINERS);
        creditCards.put(CREDIT_CARD_KEY_ELO, CREDIT_CARD_LABEL_ELO);
        creditCards.put(CREDIT_CARD_KEY_HYPERCARD, CREDIT_CARD_LABEL_HYPERCARD);
    }
}
