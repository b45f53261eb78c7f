/*
 * Maps card brands to drawable resources and CVV lengths, either from a brand code or by testing a
 * card number against the brand patterns in Constants. getBrand and getBrandImage test the
 * patterns in the same order. getBrand returns only codes that getBrandImageByFlag recognises, so
 * getBrandImageByFlag(getBrand(n)) gives the same drawable as getBrandImage(n). When no pattern
 * matches, getBrand's "" falls to the placeholder.
 */
package br.com.m4u.recarga.vivo.helper;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.constants.Constants;

public class CreditCardHelper {

    public static int getBrandImageByFlag(final String brandName) {
        int imageFlagResId;

        // Codes match exactly and case-sensitively. Aliases share a drawable: MASTER, MAST and
        // MASTERCARD, and also DINE and DINERS. Unknown codes get the placeholder, and a null
        // brandName throws NullPointerException from the string switch.
        switch (brandName) {
            case "ELO":
                imageFlagResId = R.drawable.recargamulti_flag_elo;
                break;
            case "VISA":
                imageFlagResId = R.drawable.recargamulti_flag_visa;
                break;
            case "MASTER":
            case "MAST":
                imageFlagResId = R.drawable.recargamulti_flag_mastercard;
                break;
            case "MASTERCARD":
                imageFlagResId = R.drawable.recargamulti_flag_mastercard;
                break;
            case "HYPERCARD":
                imageFlagResId = R.drawable.recargamulti_flag_hipercard;
                break;
            case "AMEX":
                imageFlagResId = R.drawable.recargamulti_flag_amex;
                break;
            case "DINE":
                imageFlagResId = R.drawable.recargamulti_flag_diners;
                break;
            case "DINERS":
                imageFlagResId = R.drawable.recargamulti_flag_diners;
                break;
            default:
                imageFlagResId = R.drawable.recargamulti_flag_placeholder;
                break;
        }
        return imageFlagResId;
    }

    public static int getBrandImage(String number) {

        // String.matches needs the whole number to fit a pattern. Patterns are tried in the order
        // ELO, MASTER, VISA, AMEX, HYPERCARD, DINERS, so a number fitting several gets the
        // earliest brand.
        if (number.matches(Constants.REG_ELO)) {
            // ELO
            return R.drawable.recargamulti_flag_elo;
        } else if (number.matches(Constants.REG_MASTER)) {
            // MASTER
            return R.drawable.recargamulti_flag_mastercard;
        } else if (number.matches(Constants.REG_VISA)) {
            // VISA
            return R.drawable.recargamulti_flag_visa;
        } else if (number.matches(Constants.REG_AMEX)) {
            // AMEX
            return R.drawable.recargamulti_flag_amex;
        } else if (number.matches(Constants.REG_HYPERCARD)) {
            // HYPERCARD
            return R.drawable.recargamulti_flag_hipercard;
        } else if (number.matches(Constants.REG_DINERS)) {
            // DINERS
            return R.drawable.recargamulti_flag_diners;
        } else {
            return R.drawable.recargamulti_flag_placeholder;
        }
    }

    public static String getBrand(String number) {
        if (number.matches(Constants.REG_ELO)) {
            // ELO
            return "ELO";
        } else if (number.matches(Constants.REG_MASTER)) {
            // MASTER
            return "MASTER";
        } else if (number.matches(Constants.REG_VISA)) {
            // VISA
            return "VISA";
        } else if (number.matches(Constants.REG_AMEX)) {
            // AMEX
            return "AMEX";
        } else if (number.matches(Constants.REG_HYPERCARD)) {
            // HYPERCARD
            return "HYPERCARD";
        } else if (number.matches(Constants.REG_DINERS)) {
            // DINERS
            return "DINERS";
        } else {
            return "";
        }
    }

    /**
     * Only the exact code "AMEX" selects CVV2_DIGITS; any other code, including null or "amex",
     * keeps CVV_DIGITS.
     */
    public static int getCvvByFlag(String holderFlagName) {
        int maxLength = Constants.CVV_DIGITS;

        if (holderFlagName != null) {
            if ("AMEX".equals(holderFlagName)) {
                maxLength = Constants.CVV2_DIGITS;
            }
        }

        return maxLength;
    }

}
