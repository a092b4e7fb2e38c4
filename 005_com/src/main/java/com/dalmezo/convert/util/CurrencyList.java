/*
 * Builds the fixed list of currencies that CurrencyRegistry searches and filters. Each entry is a
 * Currency2 whose name starts with a three-letter code followed by " - " and a country or region
 * name, the form that CurrencyRegistry.extractCode relies on. Five common currencies come first,
 * with USD at index 0, because findCurrency returns entry 0 when no code matches. The rest follow,
 * mostly in order of country or region name.
 */
package com.dalmezo.convert.util;

import java.util.ArrayList;

/**
 * Extends the raw ArrayList, so elements come back as Object and readers such as CurrencyRegistry
 * cast them to Currency2. The class and its constructor are package-private, so only code in this
 * package can build a list.
 */
final class CurrencyList extends ArrayList {
	/**
	 * Fills the list once, in the order shown; callers see that order, since filterNames returns
	 * names in list order and findCurrency returns the first prefix match.
	 */
	CurrencyList() {
		// Must stay at index 0: findCurrency falls back to it for an unknown code, which matches
		// the "USD" defaults of extractCode and AccountInfo.getCurrency.
		add(new Currency2("USD - United States Dollar", true, true));
		// These leading entries are not repeated in the run below, so no code appears twice and a
		// three-letter lookup finds exactly its own entry.
		add(new Currency2("CAD - Canada Dollar", true, true));
		add(new Currency2("EUR - Euro", true, true));
		add(new Currency2("GBP - Britsh Pound Sterling", true, true));
		add(new Currency2("JPY - Japan Yen", true, true));
		
		// From here entries run mostly by country or region name. A prefix shorter than a code
		// returns the first hit in list order, so findCurrency("A") gives the AFN entry rather
		// than AUD.
		add(new Currency2("AFN - Afghanistan Afghani", false, true));
		add(new Currency2("ALL - Albania Lek", false, true));
		add(new Currency2("DZD - Algeria Dinar", false, true));
		add(new Currency2("AOA - Angola Kwanza", false, true));
		add(new Currency2("ARS - Argentina Peso", true, true));
		add(new Currency2("AMD - Armenia Dram", false, true));
		add(new Currency2("AWG - Aruba Guilder", false, true));
		add(new Currency2("AUD - Australia Dollar", true, true));
		add(new Currency2("AZN - Azerbaijan New Manat", false, true));

		add(new Currency2("BSD - Bahamas Dollar", true, true));
		add(new Currency2("BHD - Bahrain Dinar", false, true));
		add(new Currency2("BDT - Bangladesh Taka", false, true));
		add(new Currency2("BBD - Barbados Dollar", true, true));
		add(new Currency2("BYR - Belarus Ruble", false, true));
		add(new Currency2("BZD - Belize Dollar", false, true));
		add(new Currency2("BMD - Bermuda Dollar", true, true));
		add(new Currency2("BTN - Bhutan Ngultrum", false, true));
		add(new Currency2("BOB - Bolivia Boliviano", false, true));
		add(new Currency2("BAM - Bosnia and Herzegovina Marka", false, true));
		add(new Currency2("BWP - Botswana Pula", false, true));
		add(new Currency2("BRL - Brazil Real", true, true));
		add(new Currency2("BND - Brunei Darussalam Dollar", false, true));
		add(new Currency2("BGN - Bulgaria Lev", false, true));
		add(new Currency2("BIF - Burundi Franc", false, true));
		add(new Currency2("KHR - Cambodia Riel", false, true));
		add(new Currency2("CVE - Cape Verde Escudo", false, true));
		add(new Currency2("KYD - Cayman Islands Dollar", true, true));
		add(new Currency2("XAF - Central Africa Franc", false, true));
		add(new Currency2("XPF - CFP Franc", false, true));
		add(new Currency2("CLP - Chile Peso", false, true));
		add(new Currency2("CNY - China Yuan Renminbi", true, true));
		add(new Currency2("COP - Colombia Peso", false, true));
		// Sits between the Colombia and Comoros entries, so the run is not strictly sorted; the
		// linear searches in CurrencyRegistry do not need it to be.
		add(new Currency2("CYP - Cypriot Pound", false, true));
		add(new Currency2("KMF - Comoros Franc", false, true));
		add(new Currency2("CDF - Congo/Kinshasa Franc", false, true));
		add(new Currency2("CRC - Costa Rica Colon", true, true));
		add(new Currency2("HRK - Croatia Kuna", false, true));
		// Both Cuba entries start with "CU", and findCurrency("CU") returns this one because it is
		// listed first.
		add(new Currency2("CUC - Cuba Convertible Peso", true, false));
		add(new Currency2("CUP - Cuba Peso", false, true));
		add(new Currency2("CZK - Czech Republic Koruna", false, true));
		add(new Currency2("DKK - Denmark Krone", true, true));
		add(new Currency2("DJF - Djibouti Franc", false, true));
		add(new Currency2("DOP - Dominican Republic Peso", true, true));
		add(new Currency2("XCD - East Caribbean Dollar", false, true));
		add(new Currency2("EGP - Egypt Pound", true, true));
		add(new Currency2("SVC - El Salvador Colon", false, true));
		add(new Currency2("ERN - Eritrea Nakfa", false, true));
		add(new Currency2("ETB - Ethiopia Birr", false, true));
		add(new Currency2("FKP - Falkland Islands Pound", false, true));
		add(new Currency2("FJD - Fiji Dollar", false, true));
		add(new Currency2("GMD - Gambia Dalasi", false, true));
		add(new Currency2("GEL - Georgia Lari", false, true));
		add(new Currency2("GHS - Ghana Cedi", false, true));
		add(new Currency2("GIP - Gibraltar Pound", false, true));
		add(new Currency2("GTQ - Guatemala Quetzal", false, true));
		add(new Currency2("GGP - Guernsey Pound", false, false));
		add(new Currency2("GNF - Guinea Franc", false, true));
		add(new Currency2("GYD - Guyana Dollar", false, true));
		add(new Currency2("HTG - Haiti Gourde", true, true));
		add(new Currency2("HNL - Honduras Lempira", false, true));
		add(new Currency2("HKD - Hong Kong Dollar", true, true));
		add(new Currency2("HUF - Hungary Forint", false, true));
		add(new Currency2("ISK - Iceland Krona", false, true));
		add(new Currency2("INR - India Rupee", true, true));
		add(new Currency2("IDR - Indonesia Rupiah", false, true));
		add(new Currency2("XDR - International Monetary Fund Rights", false, true));
		add(new Currency2("IRR - Iran Rial", false, true));
		add(new Currency2("IQD - Iraq Dinar", false, true));
		add(new Currency2("IMP - Isle of Man Pound", false, true));
		add(new Currency2("ILS - Israel Shekel", true, true));
		add(new Currency2("JMD - Jamaica Dollar", true, true));
		add(new Currency2("JEP - Jersey Pound", false, false));
		add(new Currency2("JOD - Jordan Dinar", false, true));
		add(new Currency2("KZT - Kazakhstan Tenge", false, true));
		add(new Currency2("KES - Kenya Shilling", false, true));
		add(new Currency2("KWD - Kuwait Dinar", false, true));
		add(new Currency2("KGS - Kyrgyzstan Som", false, true));
		add(new Currency2("LAK - Laos Kip", false, true));
		add(new Currency2("LVL - Latvia Lat", false, true));
		add(new Currency2("LBP - Lebanon Pound", false, true));
		add(new Currency2("LSL - Lesotho Loti", false, true));
		add(new Currency2("LRD - Liberia Dollar", false, true));
		add(new Currency2("LYD - Libya Dinar", false, true));
		add(new Currency2("LTL - Lithuania Litas", false, true));
		add(new Currency2("MOP - Macau Pataca", false, true));
		add(new Currency2("MKD - Macedonia Denar", false, true));
		add(new Currency2("MGA - Madagascar Ariary", false, true));
		add(new Currency2("MWK - Malawi Kwacha", false, true));
		add(new Currency2("MYR - Malaysia Ringgit", false, true));
		add(new Currency2("MVR - Maldives Rufiyaa", false, true));
		add(new Currency2("MRO - Mauritania Ouguiya", false, true));
		add(new Currency2("MUR - Mauritius Rupee", false, true));
		add(new Currency2("MXN - Mexico Peso", true, true));
		add(new Currency2("MDL - Moldova Leu", false, true));
		add(new Currency2("MNT - Mongolia Tughrik", false, true));
		add(new Currency2("MAD - Morocco Dirham", false, true));
		add(new Currency2("MZN - Mozambique Metical", false, true));
		add(new Currency2("MMK - Myanmar (Burma) Kyat", false, true));
		add(new Currency2("NAD - Namibia Dollar", false, true));
		add(new Currency2("NPR - Nepal Rupee", false, true));
		// Filed under the Netherlands although its code starts with A, so placement follows the
		// name and not the code.
		add(new Currency2("ANG - Netherlands Antilles Guilder", false, true));
		add(new Currency2("NZD - New Zealand Dollar", true, true));
		add(new Currency2("NIO - Nicaragua Cordoba", false, true));
		add(new Currency2("NGN - Nigeria Naira", false, true));
		add(new Currency2("KPW - North Korea Won", false, true));
		add(new Currency2("NOK - Norway Krone", true, true));
		add(new Currency2("OMR - Oman Rial", false, true));
		add(new Currency2("PKR - Pakistan Rupee", false, true));
		add(new Currency2("PAB - Panama Balboa", true, true));
		add(new Currency2("PGK - Papua New Guinea Kina", false, true));
		add(new Currency2("PYG - Paraguay Guarani", false, true));
		add(new Currency2("PEN - Peru Nuevo Sol", false, true));
		add(new Currency2("PHP - Philippines Peso", true, true));
		add(new Currency2("PLN - Poland Zloty", true, true));
		add(new Currency2("QAR - Qatar Riyal", false, true));
		add(new Currency2("RON - Romania New Leu", false, true));
		add(new Currency2("RUB - Russia Ruble", true, true));
		add(new Currency2("RWF - Rwanda Franc", false, true));
		add(new Currency2("SHP - Saint Helena Pound", false, true));
		add(new Currency2("WST - Samoa Tala", false, true));
		// Accented letters are written as Unicode escapes, which the compiler turns into
		// characters, so the source stays ASCII.
		add(new Currency2("STD - S\u00e3o Tom\u00e9 and Pr\u00edncipe Dobra", false, true));
		add(new Currency2("SAR - Saudi Arabia Riyal", true, true));
		add(new Currency2("SPL - Seborga Luigino", false, true));
		add(new Currency2("RSD - Serbia Dinar", false, true));
		add(new Currency2("SCR - Seychelles Rupee", false, true));
		add(new Currency2("SLL - Sierra Leone Leone", false, true));
		add(new Currency2("SGD - Singapore Dollar", true, true));
		add(new Currency2("SBD - Solomon Islands Dollar", false, true));
		add(new Currency2("SOS - Somalia Shilling", false, true));
		add(new Currency2("ZAR - South Africa Rand", true, true));
		add(new Currency2("KRW - South Korea Won", true, true));
		add(new Currency2("LKR - Sri Lanka Rupee", false, true));
		add(new Currency2("SDG - Sudan Pound", false, true));
		add(new Currency2("SRD - Suriname Dollar", false, true));
		add(new Currency2("SZL - Swaziland Lilangeni", false, true));
		add(new Currency2("SEK - Sweden Krona", true, true));
		add(new Currency2("CHF - Switzerland Franc", true, true));
		add(new Currency2("SYP - Syria Pound", false, true));
		add(new Currency2("TWD - Taiwan New Dollar", true, true));
		add(new Currency2("TJS - Tajikistan Somoni", false, true));
		add(new Currency2("TZS - Tanzania Shilling", false, true));
		add(new Currency2("THB - Thailand Baht", false, true));
		add(new Currency2("TOP - Tonga Pa'anga", false, true));
		add(new Currency2("TTD - Trinidad and Tobago Dollar", false, true));
		add(new Currency2("TND - Tunisia Dinar", false, true));
		add(new Currency2("TRY - Turkey Lira", false, true));
		add(new Currency2("TMT - Turkmenistan Manat", false, true));
		add(new Currency2("TVD - Tuvalu Dollar", false, true));
		add(new Currency2("UGX - Uganda Shilling", false, true));
		add(new Currency2("UAH - Ukraine Hryvna", false, true));
		add(new Currency2("AED - United Arab Emirates Dirham", false, true));
		add(new Currency2("UYU - Uruguay Peso", false, true));
		add(new Currency2("UZS - Uzbekistan Som", false, true));
		add(new Currency2("VUV - Vanuatu Vatu", false, true));
		add(new Currency2("VEF - Venezuela Bolivar", false, true));
		add(new Currency2("VND - Viet Nam Dong", false, true));
		add(new Currency2("XOF - West Africa CFP Franc", false, false));
		add(new Currency2("YER - Yemen Rial", false, true));
		add(new Currency2("ZMW - Zambia Kwacha", false, true));
		// A new entry can go anywhere except index 0; adding a code that is already listed would
		// make findCurrency return only the earlier entry.
		add(new Currency2("ZWD - Zimbabwe Dollar", false, true));
	}
}
