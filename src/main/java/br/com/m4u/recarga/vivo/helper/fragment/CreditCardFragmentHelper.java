/*
 * Validates credit-card form fields held in EditText widgets: card number length plus detected
 * brand, a two-digit month, a two-digit year read as 20xx, and the month/year pair against the
 * current date. revalidDate ties the pair check to the widgets by setting or clearing the same
 * error on both fields.
 */
package br.com.m4u.recarga.vivo.helper.fragment;

import android.widget.EditText;
import android.widget.ImageView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.util.Util;

import java.util.Calendar;

public class CreditCardFragmentHelper {

    public static void revalidDate(EditText month, EditText year) {
        // Nothing is checked until both fields have at least two characters, so a half-typed entry
        // shows no error; passing null clears an error set earlier.
        if (month.getText().toString().length() > 1 && year.getText().toString().length() > 1)
            if (!editValidityIsValid(month, year)) {
                Util.setEditTextError(month, "Data invalida");
                Util.setEditTextError(year, "Data invalida");
            } else {
                Util.setEditTextError(month, null);
                Util.setEditTextError(year, null);
            }
    }

    public static boolean editMonthIsValid(EditText month) {
        int monthInt;
        // Exactly two characters are required, so "1" fails while "01" through "12" pass; "00"
        // becomes -1 and "13" becomes 12, both outside the range.
        if (month.getText().toString().length() == 2) {
            try {
                monthInt = Integer.parseInt(month.getText().toString());
            } catch (NumberFormatException ex) {
                return false;
            }
            monthInt--;
            if (monthInt <= 11 && monthInt >= 0)
                return true;
        }
        return false;
    }

    public static boolean editYearIsValid(EditText year) {
        if (year.getText().length() == 2) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);

            int yearInt;
            try {
                yearInt = Integer.parseInt(year.getText().toString());
            } catch (NumberFormatException ex) {
                return false;
            }

            // Two digits are read as 20xx and must not be before the current year, as in
            // editValidityIsValid.
            if (yearInt + 2000 >= currentYear)
                return true;
        }

        return false;
    }

    public static boolean editCardIsValid(EditText card, ImageView cardFlag) {

        // Spaces are stripped before counting, so at least 13 characters must remain; the flag's
        // tag must hold an Integer drawable id because the cast unboxes it, and the placeholder id
        // means no card brand was recognized.
        if (card.getText().toString().replace(" ", "").length() >= 13 &&
                (int) cardFlag.getTag() != R.drawable.recargamulti_flag_placeholder)
            return true;

        return false;
    }

    public static boolean editValidityIsValid(EditText month, EditText year) {
        int monthInt, yearInt;

        if (month.getText().toString().length() == 2 && year.getText().length() == 2) {

            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is why the entered month is decremented before
            // comparing. For example, in March 2025 (MONTH 2), "03"/"25" gives 2 and 2025 and
            // passes, while "02"/"25" gives 1 and fails.
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH);

            try {
                yearInt = Integer.parseInt(year.getText().toString()) + 2000;
                monthInt = Integer.parseInt(month.getText().toString());
            } catch (NumberFormatException ex) {
                return false;
            }

            monthInt--;
            if (monthInt <= 11 && monthInt >= 0)
                if (yearInt > currentYear)
                    return true;
                else if (yearInt == currentYear && monthInt >= currentMonth)
                    return true;
        }

        return false;
    }
}
