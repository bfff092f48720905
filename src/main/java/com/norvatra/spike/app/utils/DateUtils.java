/*
 * Formats a Date as a date, a time or both, using a given locale, time zone and DateFormat style.
 * The Default variants use the device locale, the device time zone and SHORT style.
 */
package com.norvatra.spike.app.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
	public static final int DEFAULT_DATE_STYLE = DateFormat.SHORT;
	public static final int DEFAULT_TIME_STYLE = DateFormat.SHORT;

	public static String formatDate(Locale locale, TimeZone timeZone, int style, Date date) {
		// A new formatter is built on each call, so no DateFormat instance is shared between
		// callers or threads.
		DateFormat formatter = DateFormat.getDateInstance(style, locale);
		// The zone must be set before format is called, or the formatter would use its own default
		// zone.
		formatter.setTimeZone(timeZone);
		return formatter.format(date);
	}

	public static String formatTime(Locale locale, TimeZone timeZone, int style, Date date) {
		DateFormat formatter = DateFormat.getTimeInstance(style, locale);
		formatter.setTimeZone(timeZone);
		return formatter.format(date);
	}

	public static String formatDateTime(Locale locale, TimeZone timeZone, int dateStyle, int timeStyle, Date date) {
		DateFormat formatter = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
		formatter.setTimeZone(timeZone);
		return formatter.format(date);
	}

	public static String formatDateDefault(Date date) {
		return formatDate(Locale.getDefault(), TimeZone.getDefault(), DEFAULT_DATE_STYLE, date);
	}

	public static String formatTimeDefault(Date date) {
		return formatTime(Locale.getDefault(), TimeZone.getDefault(), DEFAULT_TIME_STYLE, date);
	}

	public static String formatDateTimeDefault(Date date) {
		return formatDateTime(Locale.getDefault(), TimeZone.getDefault(), DEFAULT_DATE_STYLE, DEFAULT_TIME_STYLE, date);
	}
}
