package com.dalmezo.convert.account;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the dates out of a payee text ("remove dates" of the payee cleanup): numeric dates such as
 * 12/31, 31.12.2018 or 2018-12-31, and dates written with a month name of the statement language
 * ("Dec 31", "31 d\u00e9c. 2018"). A numeric date counts only when its month and day are valid in
 * the order of the statement: month first with usDates, else day first.
 */
public final class LocaleFormat implements TextConverter {

	private final boolean usDates;
	/** When set, only dates that carry a year are taken out. */
	private final boolean yearRequired;
	private final Pattern numericDate;
	private final Pattern isoDate = Pattern.compile("(?<![\\w/.-])(\\d{4})-(\\d{1,2})-(\\d{1,2})(?![\\w/-])");
	private final Pattern namedDate;

	public LocaleFormat(String language, boolean usDates, boolean yearRequired) {
		this.usDates = usDates;
		this.yearRequired = yearRequired;
		numericDate = Pattern.compile("(?<![\\w/.-])(\\d{1,2})([/.-])(\\d{1,2})(?:\\2(\\d{4}|\\d{2}))?(?![\\w/-])");

		Locale locale = new Locale(language == null || language.length() == 0 ? "en" : language);
		DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
		List<String> names = new ArrayList<String>();
		addNames(names, symbols.getMonths());
		addNames(names, symbols.getShortMonths());
		if (!locale.getLanguage().equals("en")) {
			addNames(names, DateFormatSymbols.getInstance(Locale.ENGLISH).getShortMonths());
		}
		// Longer names first, so "June" wins over "Jun".
		names.sort((a, b) -> b.length() - a.length());
		StringBuilder alternatives = new StringBuilder();
		for (String name : names) {
			if (alternatives.length() > 0) alternatives.append('|');
			alternatives.append(Pattern.quote(name));
		}
		String month = "(?:" + alternatives + ")\\.?";
		String year = "(?:,?\\s*(\\d{4}))";
		namedDate = Pattern.compile("(?<!\\w)(?:" + month + "\\s*\\d{1,2}(?:st|nd|rd|th)?" + year + "?"
				+ "|\\d{1,2}\\.?\\s*" + month + year + "?)(?!\\w)",
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	private static void addNames(List<String> names, String[] months) {
		for (String m : months) {
			String name = m.replace(".", "").trim();
			if (name.length() > 0 && !names.contains(name)) names.add(name);
		}
	}

	@Override
	public String convert(String text) {
		if (text == null || text.length() == 0) return text;
		String s = removeNumeric(removeIso(text));
		Matcher m = namedDate.matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			boolean hasYear = m.group(1) != null || m.group(2) != null;
			m.appendReplacement(out, (yearRequired && !hasYear) ? Matcher.quoteReplacement(m.group()) : " ");
		}
		m.appendTail(out);
		return out.toString().replaceAll("\\s+", " ").trim();
	}

	private String removeIso(String s) {
		Matcher m = isoDate.matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			boolean valid = isMonthDay(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			m.appendReplacement(out, valid ? " " : Matcher.quoteReplacement(m.group()));
		}
		m.appendTail(out);
		return out.toString();
	}

	private String removeNumeric(String s) {
		Matcher m = numericDate.matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			int first = Integer.parseInt(m.group(1));
			int second = Integer.parseInt(m.group(3));
			boolean hasYear = m.group(4) != null;
			// The order of the statement decides: 13/01 is a date only with the day first.
			boolean valid = usDates ? isMonthDay(first, second) : isMonthDay(second, first);
			// A dotted pair without a year is more likely an amount (12.50) than a date.
			if (!hasYear && m.group(2).equals(".")) valid = false;
			if (yearRequired && !hasYear) valid = false;
			m.appendReplacement(out, valid ? " " : Matcher.quoteReplacement(m.group()));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static boolean isMonthDay(int month, int day) {
		return month >= 1 && month <= 12 && day >= 1 && day <= 31;
	}
}
