package com.norvatra.spike.app.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Number splitting and locale formatting for the display of measurements.
 */
public class NumberUtils {

    /**
     * The whole part, with the sign of the value: -2.75 gives -2.
     */
    public static double getIntegerPart(double value) {
        return (double) (long) value;
    }

    /**
     * What is left after the whole part, with the sign of the value: 2.75 gives 0.75.
     */
    public static double getFractionalPart(double value) {
        return value - getIntegerPart(value);
    }

    /**
     * Formats with the grouping of the default locale and exactly fractionDigits decimals, rounded
     * half up: 1234.5 with 1 digit gives "1,234.5" in English, 11.88 with 0 digits gives "12".
     */
    public static String formatGrouped(double value, int fractionDigits) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(true);
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
