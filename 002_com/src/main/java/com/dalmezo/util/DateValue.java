package com.dalmezo.util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Comparator;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A wrapper to handle dates in the account information.
 * 
 */
public final class DateValue implements Serializable, Comparable, Comparator {

	/**
	 * Date information is stored as a LocalDate instance
	 */
	private LocalDate date;
    /**
     * "##00" pads to at least two digits, so 8 gives "08".
     */
    private static DecimalFormat twoDigits = new DecimalFormat("##00");
    private static DecimalFormat fourDigits = new DecimalFormat("0000");

    /**
     * The formatter for the display version of a date
     */
    private static DateTimeFormatter displayFormatter  = DateTimeFormat.forPattern("dd-MMM-yyyy");

	/**
	 * Create a new DateValue instance
	 */
	public DateValue(int year, int month, int day) {

		// Invalid fields, such as day 30 of February, give today's date instead of throwing.
		try {
			this.date = new LocalDate(year, month, day);
		} catch (Exception e) {
			this.date = new LocalDate();
		}
	}

	/**
	 * Default initializer
	 */
	public DateValue() {

		this.date = new LocalDate();
	}

	/**
	 * Create a new DateValue with a LocalDate
	 */
	public DateValue(LocalDate date) {

        // Null becomes today's date.
        if (date == null) {
            this.date = new LocalDate();
        } else {
            this.date = date;
        }
	}


	/**
	 * Gets the display version of a date
	 */
	public String toDisplayString() { 
	    // Output looks like "14-Aug-2005"; the month name follows the default locale.
	    return displayFormatter.print(this.date);
	}

	/**
	 * Gets the formatted version of a date 14/8/2005, or 8/14/2005 when strict
	 */
	public String toFormattedString(boolean isStrict) {

		// Strict means month first through toString. Otherwise the day comes first, with no zero
		// padding, as in "14/8/2005".
		if (isStrict) {
			return this.toString();
		}

		return this.date.getDayOfMonth() + "/" +
			this.date.getMonthOfYear() + "/" +
			this.date.getYear();

	}

	/**
	 * Gets the compact version of a date 20050814
	 */
	public final String toCompactString() { 
	    // 14 August 2005 gives "20050814".
	    return fourDigits.format(date.getYear()) + 
            twoDigits.format(date.getMonthOfYear()) +
            twoDigits.format(date.getDayOfMonth());

	}

	/**
	 * Gets the internal version of a date 8/14/2005
	 */
	@Override
	public String toString() {

		// Month first with no zero padding, as in "8/14/2005".
		return this.date.getMonthOfYear() + "/" +
			this.date.getDayOfMonth() + "/" +
			this.date.getYear();
	}

	/**
	 * Gets the local date object
	 */
	public final LocalDate getLocalDate() {

		return date;
	}

	/**
	 * Gets the year
	 */
	public final int getYear() {

		return this.date.getYear();
	}

	/**
	 * Gets the month
	 */
	public final int getMonth() {

		return (this.date.getMonthOfYear());
	}

	/**
	 * Gets the day
	 */
	public final int getDay() {

		return this.date.getDayOfMonth();
	}

	/**
	 * Add 30 days to this date
	 */
	public final DateValue addThirtyDays(int someStaticValue) {

		// The argument is ignored; the result is always exactly 30 days later.
		return new DateValue(this.date.plusDays(30));
	}

	/**
	 * Checks if one date is before the other
	 */
	public final boolean isBefore (DateValue dv) {

		// dv must not be null.
		return (this.date.isBefore(dv.date));
	}

	/**
	 * Checks if one date is after the other
	 */
	public final boolean isAfter (DateValue dv) {

		return (this.date.isAfter(dv.date));
	}

	/**
	 * Gets the last day of the month
	 */
	public final DateValue endOfMonth() {

		// Month lengths are handled by Joda, so February in a leap year ends on the 29th.
		return new DateValue(this.date.dayOfMonth().withMaximumValue());
	}

	/**
	 * Gets the first day of the month
	 */
	public final DateValue startOfMonth() {

		// Day 1 always exists, so the fallback to today never applies here.
		return new DateValue(this.date.getYear(),
			this.date.getMonthOfYear(), 1);
	}

	/**
	 * Compares two dates
	 */
	@Override
	public final int compare(Object first, Object second) {

		// This does not read this instance. Arguments that are not DateValue objects throw
		// ClassCastException.
		DateValue date1 = (DateValue) first;
		DateValue date2 = (DateValue) second;

		return date1.date.compareTo(date2.date);
	}

	/**
	 * Compares two dates
	 */
	@Override
	public final int compareTo(Object other) {

		DateValue otherDate = (DateValue) other;
		return this.date.compareTo(otherDate.date);
	}
}
