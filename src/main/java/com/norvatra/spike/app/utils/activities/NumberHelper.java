package com.norvatra.spike.app.utils.activities;

import android.util.Log;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Util methods for re-usable number operations
 * 
 *
 */
public class NumberHelper {

    private static final String TAG = "NumberHelper";

    /**
     *
     * @param numberString
     * @return the double evaluated from the String, using the local Locale/language, or 0 if invalid
     */
    public static double toDoubleFromLocale(final String numberString) {
        // Parsing uses the device's default locale, so "2,5" reads as 2.5 in a comma-decimal
        // locale but not in an English one.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        double parsed = 0;
        try {
            // Parsing stops at the first character it cannot use, so "12abc" gives 12; only input
            // with no leading number throws and falls back to 0.
            parsed = nf.parse(numberString).doubleValue();
        } catch (ParseException e) {
            Log.e(TAG, "toDoubleFromLocale: ", e);
        }
        return parsed;
    }

    /**
     * Converts decimal to a quotient. Eg 2.5 => 25/10
     *
     * @param f a double some.numbers
     * @return the quotient as "numerator/divisor"
     */
    public static String convertToQuotient(double f) {

        // Relies on Double.toString, which always contains a '.', so 2.5 gives "2.5" and 3.0 gives
        // "3.0", which becomes 30/10.
        String numberString = f + "";

        // get the length from the decimal point to the end of the string
        int decimalLength = numberString.length() - numberString.indexOf('.') - 1;

        // power of ten matching the number of decimal digits
        long divisor = (long) Math.pow(10, decimalLength);

        // scale to a whole number, truncating any remainder
        long interval = (long) (f * divisor);

        // Example: 2.5 gives decimalLength 1, divisor 10 and interval 25, so the result is
        // "25/10", left unreduced.
        return interval + "/" + divisor;
    }

}
