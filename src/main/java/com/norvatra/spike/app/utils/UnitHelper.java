/*
 * Converts lengths and areas between meters, centimeters, feet and inches, and formats lengths,
 * areas, angles, coordinates, bearings and gradients as display strings. Conversions pass through
 * meters (or square meters) as the common unit. The display methods read the user's chosen unit
 * from default shared preferences on every call, convert from meters into it, pick a per-unit
 * number of decimal digits and append a unit sign from string resources. A unit name or enum value
 * outside the four known ones ends in an IllegalArgumentException, and text lookups depend on the
 * application context from SpikeApplication.
 */
package com.norvatra.spike.app.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;

/**
 * Method suitable for converting measurement values between different units of measurements
 * and formatting measurement values for display using a measurement units.
 *
 * TODO: convert to singleton so that preferences are only fetched once (when needed) then
 * used such that a prior reads are cached for efficiency. To avoid bugs as the user changes
 * measurement unit while the app is running, this can be handled by overriding the
 * onSharedPreferenceChanged method of Shared Preferences. This method can then refresh the
 * cached value in the singleton so all clients will get the updated value (if no restart
 * is needed).
 */
public class UnitHelper {

    /**
     * The same four units serve lengths and areas; for areas each stands for its square, so Feet
     * means square feet.
     */
    public enum  Unit{
        Meters, Centimeters, Feet, Inches;

        /**
         * Matching is exact and case-sensitive, so "feet" throws IllegalArgumentException, and a
         * null name throws NullPointerException from the string switch.
         */
        public static Unit forName(String name) {
            switch(name) {
                case UNIT_PREFERENCE_FEET: return Feet;
                case UNIT_PREFERENCE_CENTIMETERS: return Centimeters;
                case UNIT_PREFERENCE_INCHES: return Inches;
                case UNIT_PREFERENCE_METERS: return Meters;
                default: throw newUnknownUnitException(name);
            }
        }
    }

    private static final String UNIT_PREFERENCE_FEET = "Feet";
    private static final String UNIT_PREFERENCE_CENTIMETERS = "Centimeters";
    private static final String UNIT_PREFERENCE_INCHES = "Inches";
    private static final String UNIT_PREFERENCE_METERS = "Meters";
    /**
     * Used when no measurement unit preference has been stored yet.
     */
    private static final String UNIT_DEFAULT = UNIT_PREFERENCE_FEET;

    /**
     * Inches shown next to feet use zero decimal digits, so lengths read as whole feet plus whole
     * inches.
     */
    private static final int PRECISION_DIGITS_INCHES_DISPLAYED_WITH_FEET = 0;
    private static final int PRECISION_DIGITS_ORIENTATION = 1;
    private static final int PRECISION_DIGITS_GEO_COORDINATE = 6;
    private static final int PRECISION_DIGITS_ANGLE = 1;
    private static final int PRECISION_DIGITS_BEARING = 1;

    /**
     * Gradients whose magnitude exceeds 1000 percent are shown as the caller's infinity text
     * instead of a number.
     */
    public static final double MAX_GRADIENT_PERCENTAGE = 1000.0d;

    /**
     * seconds is widened to long before multiplying, so the product cannot overflow int; 90 gives
     * 90000.
     */
    public static long secondsToMilliseconds(int seconds) {
        return seconds * TIME_MILLISECONDS_PER_SECOND;
    }

    private static final long TIME_MILLISECONDS_PER_SECOND = 1000L;

    private static final double LENGTH_INCHES_PER_METER = 39.3700787d;
    private static final double LENGTH_FEET_PER_METER = 3.2808399d;
    private static final double LENGTH_CENTIMETERS_PER_METER = 100d;

    private static final double AREA_INCHES2_PER_METER2 = 1550.0d;
    private static final double AREA_FEET2_PER_METER2 = 10.76391d;
    /**
     * Derived as 100 × 100 = 10000 square centimeters per square meter.
     */
    private static final double AREA_CENTIMETERS2_PER_METER2 = LENGTH_CENTIMETERS_PER_METER * LENGTH_CENTIMETERS_PER_METER;

    /**
     * Reads the preference on each call with no caching, so a changed setting is seen by the next
     * call; a stored value outside the four names makes this throw.
     */
    public static Unit getMeasurementUnit() {
        String key = "pref_key_measurement_unit";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SpikeApplication.getAppContext());
        String simpleName = preferences.getString(key, UNIT_DEFAULT);
        return Unit.forName(simpleName);
    }

    // --- helpers for converting basic measurement values

    public static double convertLength(double measurement, Unit fromUnit, Unit toUnit) {
        // Same-unit requests return the input untouched, avoiding rounding error from a round trip
        // through meters.
        if (fromUnit == toUnit) {
            return measurement;
        }
        // This could be optimised by using conversion factors for each combination of
        // units rather than first converting to a normalised unit (meter).
        double lengthInMeters = convertToMeters(measurement, fromUnit);
        // For example 12 inches becomes 12 / 39.3700787 ≈ 0.3048 m, then × 3.2808399 ≈ 1.0 feet.
        switch(toUnit) {
            case Feet: return(lengthInMeters * LENGTH_FEET_PER_METER);
            case Meters: return(lengthInMeters);
            case Inches: return(lengthInMeters * LENGTH_INCHES_PER_METER);
            case Centimeters: return(lengthInMeters * LENGTH_CENTIMETERS_PER_METER);
            default: throw newUnknownUnitException(fromUnit.name());
        }
    }

    /**
     * Same two-step path as convertLength but with squared factors; 1 square meter to Centimeters
     * gives 10000.
     */
    public static double convertArea(double measurement, Unit fromUnit, Unit toUnit) {
        if (fromUnit == toUnit) {
            return measurement;
        }
        // This could be optimised by using conversion factors for each combination of
        // units rather than first converting to a normalised unit (meter).
        double areaInSquareMeters = convertToSquareMeters(measurement, fromUnit);
        switch(toUnit) {
            case Feet: return(areaInSquareMeters * AREA_FEET2_PER_METER2);
            case Meters: return(areaInSquareMeters); // no conversion needed
            case Inches: return(areaInSquareMeters * AREA_INCHES2_PER_METER2);
            case Centimeters: return(areaInSquareMeters * AREA_CENTIMETERS2_PER_METER2);
            default: throw newUnknownUnitException(fromUnit.name());
        }
    }

    /**
     * Divides by the per-meter factor, the inverse of the multiplication in convertLength.
     */
    public static double convertToMeters(double measurement, Unit unit) {
        switch(unit) {
            case Feet: return(measurement / LENGTH_FEET_PER_METER);
            case Meters: return(measurement); // no conversion needed
            case Inches: return(measurement / LENGTH_INCHES_PER_METER);
            case Centimeters: return (measurement / LENGTH_CENTIMETERS_PER_METER);
            default: throw newUnknownUnitException(unit.name());
        }
    }

    /**
     * Treats the value as being in the user's preferred unit.
     */
    public static double convertFromDefaultToMeters(double measurement) {
        return convertToMeters(measurement, getMeasurementUnit());
    }

    public static double convertToSquareMeters(double measurement, Unit unit) {
        switch(unit) {
            case Feet: return(measurement / AREA_FEET2_PER_METER2);
            case Meters: return(measurement); // no conversion needed
            case Inches: return(measurement / AREA_INCHES2_PER_METER2);
            case Centimeters: return(measurement / AREA_CENTIMETERS2_PER_METER2);
            default: throw newUnknownUnitException(unit.name());
        }
    }

    public static double convertFromDefaultToSquareMeters(double measurement) {
        return convertToSquareMeters(measurement, getMeasurementUnit());
    }

    /**
     * Digits after the decimal point when showing a length: feet and centimeters none, inches one,
     * meters two.
     */
    public static int getLengthPrecision(Unit unit) {
        switch(unit) {
            case Feet:
            case Centimeters: return 0;
            case Inches: return 1;
            case Meters: return 2;
            default: throw newUnknownUnitException(unit.name());
        }
    }

    /**
     * Area precision differs from length for feet, which get two digits here.
     */
    public static int getAreaPrecision(Unit unit) {
        switch(unit) {
            case Feet: return 2;
            case Centimeters: return 0;
            case Inches: return 1;
            case Meters: return 2;
            default: throw newUnknownUnitException(unit.name());
        }
    }

    public static String getLengthUnitFullName(Unit unit) {
        switch(unit) {
            case Meters: return getString(R.string.measurement_unit_meters);
            case Centimeters: return getString(R.string.measurement_unit_centimeters);
            case Feet: return getString(R.string.measurement_unit_feet);
            case Inches: return getString(R.string.measurement_unit_inches);
            default: throw newUnknownUnitException(unit.name());
        }
    }

    public static String getMeasurementUnitName() {
        return getLengthUnitFullName(getMeasurementUnit());
    }

    public static String getMeasurementUnitNameLowerCase() {
        return getMeasurementUnitName().toLowerCase();
    }

    public static String getLengthUnitShortName(Unit unit) {
        switch(unit) {
            case Inches: return getString(R.string.measurement_unit_inch_sign);
            case Feet: return getString(R.string.measurement_unit_foot_sign);
            case Meters: return getString(R.string.measurement_unit_meter_abbreviation);
            case Centimeters: return getString(R.string.measurement_unit_centimeter_abbreviation);
            default: throw newUnknownUnitException(unit.name());
        }
    }

    /**
     * Feet and inches use their abbreviations rather than the foot and inch signs used for
     * lengths; meters and centimeters reuse their length short names; the squared sign is appended
     * in every case.
     */
    public static String getAreaUnitShortName(Unit unit) {
        String unitName;
        if(unit == Unit.Feet) {
            unitName = getString(R.string.measurement_unit_foot_abbreviation);
        } else if(unit == Unit.Inches) {
            unitName = getString(R.string.measurement_unit_inch_abbreviation);
        } else {
            unitName = getLengthUnitShortName(unit);
        }
        return concat(unitName, getString(R.string.measurement_unit_squared_sign));
    }

    public static String getDegreeSign() {
        return getString(R.string.measurement_unit_degree_sign);
    }

    // --- helpers for converting and formatting specific types of measurement values for display

    public static String getBearingType(boolean trueNorth) {
        // Picks the true or magnetic bearing label from string resources.
        return trueNorth ? getString(R.string.bearing_true) : getString(R.string.bearing_magnetic);
    }

    /**
     * Input is always meters and is converted into the preferred unit first.
     */
    public static String getLengthForDisplay(double meters) {
        Unit unit = getMeasurementUnit();
        double measurement =  convertLength(meters, Unit.Meters, unit);
        // Feet are shown as whole feet followed by inches rather than as a decimal number of feet.
        if(unit == Unit.Feet) {
            boolean positive = (measurement >= 0d);
            long feet = (long) NumberUtils.getIntegerPart(measurement);
            // Taking the absolute value keeps the leftover inches non-negative; the sign is
            // carried by the feet part or added below.
            double remainingFeetInFeet = NumberUtils.getFractionalPart(Math.abs(measurement));
            double remainingFeetInInches = convertLength(remainingFeetInFeet, Unit.Feet, Unit.Inches);
            String inches = NumberUtils.formatGrouped(remainingFeetInInches, PRECISION_DIGITS_INCHES_DISPLAYED_WITH_FEET);
            // When the leftover inches format to "12", for instance 11.8 inches shown with zero
            // digits, a whole foot is carried: feet moves one away from zero and inches become
            // "0", so 5 feet 11.8 inches displays as 6 feet 0 inches.
            if("12".equals(inches)) {
                if(positive) {
                    feet++;
                } else {
                    feet--;
                }
                inches = "0";
            }
            String feetText = NumberUtils.formatGrouped(feet, getLengthPrecision(Unit.Feet));
            // Between -1 and 0 feet the whole-feet part is 0 and carries no sign, so a minus is
            // prepended; -0.5 feet displays as -0 feet 6 inches.
            if(!positive && feet == 0) {
                feetText = concat("-", feetText);
            }
            String foot = getLengthUnitShortName(Unit.Feet);
            String inch = getLengthUnitShortName(Unit.Inches);
            return concat(feetText, foot, inches, inch);
        } else {
            // Other units show one decimal number with that unit's precision and short name.
            String measurementText = NumberUtils.formatGrouped(measurement, getLengthPrecision(unit));
            String unitText = getLengthUnitShortName(unit);
            return concat(measurementText, unitText);
        }
    }

    /**
     * Input is square meters, shown in the square of the preferred unit.
     */
    public static String getAreaForDisplay(double meters2) {
        Unit unit = getMeasurementUnit();
        double measurement =  convertArea(meters2, Unit.Meters, unit);
        String measurementText = NumberUtils.formatGrouped(measurement, getAreaPrecision(unit));
        String unitText = getAreaUnitShortName(unit);
        return concat(measurementText, unitText);
    }

    public static String getAngleForDisplay(double degrees) {
        String angle = NumberUtils.formatGrouped(degrees, PRECISION_DIGITS_ANGLE);
        String degree = getDegreeSign();
        return concat(angle, degree);
    }

    public static String getGeoCoordinateForDisplay(double degrees) {
        String coordinate = NumberUtils.formatGrouped(degrees, PRECISION_DIGITS_GEO_COORDINATE);
        String degree = getDegreeSign();
        return concat(coordinate, degree);
    }

    /**
     * Result is bearing digits, degree sign and true-or-magnetic label joined with no spaces.
     */
    public static String getBearingMeasurementForDisplay(double degrees, boolean trueNorth) {
        String bearing = NumberUtils.formatGrouped(degrees, PRECISION_DIGITS_BEARING);
        String degree = getDegreeSign();
        String twoLetterBearing = getBearingType(trueNorth);
        return concat(bearing, degree, twoLetterBearing);
    }

    /**
     * Pitch and roll share the orientation format, one decimal digit plus the degree sign.
     */
    public static String getPitchMeasurementForDisplay(double degrees) {
        return getOrientationForDisplay(degrees);
    }

    public static String getRollMeasurementForDisplay(double degrees) {
        return getOrientationForDisplay(degrees);
    }

    public static String getOrientationForDisplay(double degrees) {
        String orientation = NumberUtils.formatGrouped(degrees, PRECISION_DIGITS_ORIENTATION);
        String degree = getDegreeSign();
        return concat(orientation, degree);
    }

    public static String getGradientPercentageMeasurementForDisplay(double run, double rise, String infinity) {
        // Percentage is rise over run times 100, so rise 1.5 and run 10 give "15.0%". A zero run
        // yields an infinite or NaN value; both fail the check below, so the infinity text is
        // returned.
        double gradient = (rise * 100d) / run;
        if(Math.abs(gradient) <= MAX_GRADIENT_PERCENTAGE) {
            return String.format("%.1f%%", gradient);
        } else {
            return infinity;
        }
    }

    // --- private helpers

    private static String concat(String... items) {
        // Two to four items go through String.format; any other count, including zero or one, is
        // appended with a StringBuilder. A null item appears as the text "null" on both paths.
        if(items.length == 2) {
            return String.format("%s%s", items[0], items[1]);
        } else if (items.length == 3) {
            return String.format("%s%s%s", items[0], items[1], items[2]);
        } else if (items.length == 4) {
            return String.format("%s%s%s%s", items[0], items[1], items[2], items[3]);
        } else {
            StringBuilder sb = new StringBuilder();
            for(String item : items) {
                sb.append(item);
            }
            return sb.toString();
        }
    }

    /**
     * Returns rather than throws so callers can write throw with it, letting switch defaults end
     * without a return value.
     */
    private static IllegalArgumentException newUnknownUnitException(String unit) {
        return new IllegalArgumentException("Unknown unit: " + unit);
    }

    /**
     * Resolves the resource against the application context held by SpikeApplication.
     */
    private static String getString(int resId) {
        return SpikeApplication.getAppContext().getString(resId);
    }

}
