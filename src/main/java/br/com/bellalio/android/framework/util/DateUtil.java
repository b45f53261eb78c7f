package br.com.bellalio.android.framework.util;

import android.text.format.DateFormat;
import android.text.format.Time;

import java.util.Calendar;

public class DateUtil {

	public static final String FORMAT_DD_MM_YYYY 	= "dd/MM/yyyy";
	public static final String FORMAT_DD_MM 		= "dd/MM";
	/**
	 * "hh" is the 12-hour clock, so 13:05 formats as "01:05". Use FORMAT_HH_MM_FULL for the
	 * 24-hour form.
	 */
	public static final String FORMAT_HH_MM 		= "hh:mm";
	public static final String FORMAT_HH_MM_FULL 	= "kk:mm";

	public static final String FORMAT_D_MMM 		= "d MMM";
	public static final String FORMAT_MM 			= "MM";

	/**
	 * Indexed by month number minus one: "03" gives index 2, "Março".
	 */
	public static final String[] months = { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho",
			"Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" };

	/**
	 * Recebe um timemillis e um formato e devolve uma String formatada de
	 * acordo com o formato
	 *
	 * @param timeMillis
	 * @param format
	 * @return
	 */
	public static String getFormatDate(final long timeMillis, final String format) {
		// Concatenating with "" turns a null format into the text "null" rather than passing null
		// on.
		return (String) DateFormat.format("" + format, timeMillis);
	}

	/**
	 * Calcula a partir do dia atual deslocando n dias a frente ou atrás do dia
	 * atual Formata segundo formato desejado Exemplo: getCalculateDate(2,
	 * DateUtil.FORMAT_DD_MM_YYYY)
	 *
	 * @param deltaDay
	 * @param format
	 * @return
	 */
	public static String getCalculateDate(final int deltaDay, final String format) {
		Calendar calendar = Calendar.getInstance();
		// Lenient mode lets the day overflow into the next or previous month. Day 30 plus 5 in a
		// 31-day month gives day 4 of the next month.
		calendar.setLenient(true);
		// Only the date moves. The current time of day is kept, and a negative deltaDay goes back.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + deltaDay);

		return getFormatDate(calendar.getTimeInMillis(), format);
	}

	/**
	 * Calcula diferença em timemillis entre o a data recebida por parâmetro e a
	 * data horária do sistema
	 *
	 * @param timemillis
	 * @return
	 */
	public static long getDiferenceInTimeMillis(final long timemillis) {
		// The result is positive when timemillis is in the past.
		return Calendar.getInstance().getTimeInMillis() - timemillis;
	}

	/**
	 * Retorna o nome do mês da data em letras maiúsculas
	 * 
	 * @param timemillis
	 * @return
	 */
	public static String getMonthDate(final long timemillis) {
		String month = (String) DateFormat.format("MM", timemillis);
		// "MM" yields "01" to "12", so one is subtracted to index months.
		return months[Integer.parseInt(month) - 1].toUpperCase();
	}

	/**
	 * Retorna o nome do mês da data, em maiúsculas se solicitado
	 * 
	 * @param timemillis
	 * @param isUpperCase
	 * @return
	 */
	public static String getMonthDate(final long timemillis, boolean isUpperCase) {
		String month = (String) DateFormat.format("MM", timemillis);
		if (isUpperCase) {
			return months[Integer.parseInt(month) - 1].toUpperCase();
		} else {
			return months[Integer.parseInt(month) - 1];
		}
	}

	/**
	 * Recebe uma string um formato e devolve uma string formatada de acordo com
	 * o formato Time Format (RFC 3339) 2008-03-01T13:00:00Z
	 *
	 * @param value
	 * @param format
	 * @return
	 */
	public static String getFormatDate(final String value, final String format) {
		Time t = new Time();
		t.parse3339(value);
		// normalize returns the parsed instant in milliseconds, which is then formatted by the
		// long overload. An unparseable value makes parse3339 throw.
		return getFormatDate(t.normalize(false), format);
	}

	/**
	 * Converte uma string em um timemillis
	 * @param value
	 * @return
	 */
	public static long getDateInMillis(final String value) {
		Time t = new Time();
		t.parse3339(value);

		// true tells toMillis to ignore the isDst field and work daylight saving out itself.
		return t.toMillis(true);
	}
}
