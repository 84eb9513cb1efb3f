/*
 * Converts between Date and the app's strings. It handles a timestamp with milliseconds and a
 * numeric offset, a day, month-name and year display form, and the locale's default date form. The
 * shared static formatters use the device locale and the default time zone.
 */
package za.co.welbetec.myopine.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String RNB_DATE_PATTERN = "dd MMM yyyy";
    private static final SimpleDateFormat RNB_DATE_FORMAT = new SimpleDateFormat(RNB_DATE_PATTERN, Locale.getDefault());
    /**
     * The trailing Z in the pattern is a numeric RFC 822 offset, such as +0200.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());

    private static Date parseDate(SimpleDateFormat format, String date) {
        if (!TextUtils.isEmpty(date)) {
            // Every literal Z character is replaced with an explicit +00:00 offset before parsing.
            // Null or empty input returns null without parsing.
            date = date.replace("Z", "+00:00");
            try {
                return format.parse(date);
            } catch (ParseException e) {
                // Unparseable text is logged, and the method falls through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String formatDate(SimpleDateFormat format, @NonNull Date date) {
        return DATE_FORMAT.format(date);
    }

    public static String formatDate(@NonNull Date date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * Gives a two-digit day, the month name abbreviated in the device locale, and a four-digit
     * year.
     */
    public static String formatRNBDate(@NonNull Date date) {
        return RNB_DATE_FORMAT.format(date);
    }

    public static Date parseDate(String date) {
        return parseDate(DATE_FORMAT, date);
    }

    /**
     * Creates a new default-locale date instance on each call instead of using the shared
     * formatters.
     */
    public static String formatRedeemDate(Date date) {
        return DateFormat.getDateInstance().format(date);
    }
}
