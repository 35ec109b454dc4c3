package com.zentetix.v2.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Formats amounts as currency strings and rewrites them so the symbol or the ISO code follows the
 * number.
 */
public final class CurrencyUtils {

	/**
	 * 
	 * @param context
	 * @param currencyCode
	 *            , e.g.: use RON for 'Leu'; if empty the app currency code is used
	 * @param number
	 * @return a formated hashmap containing keys [symboled_currency,
	 *         symboled_currency_end, coded_currency]
	 */
	public static HashMap<String, String> getFormattedCurrencyByCode(Context context, String currencyCode, String number) {

		if (StringUtils.isEmpty(currencyCode)) {
			currencyCode = AndroidUtils.getCurrencyCode(context);

		}

		HashMap<String, String> map = new HashMap<String, String>();

		if (StringUtils.isEmpty(number)) {
			number = "0";

		}
		// Only '.' may be the decimal separator. Commas are rejected here with an explicit message
		// rather than left to fail inside the BigDecimal parsing.
		if (number.contains(",")) {
			throw new NumberFormatException("Number contains coma.");
		}

		double value = NumberUtils.round(new BigDecimal(number), 2, true).doubleValue();

		// Throws IllegalArgumentException if the code is not a known ISO 4217 code.
		Currency localeCurrency = Currency.getInstance(currencyCode);
		// The symbol position and separators follow the app locale, while the currency itself
		// comes from the code. For example, USD in a German locale can come out as "1.234,50 $".
		NumberFormat nf = NumberFormat.getCurrencyInstance(AndroidUtils.getLocaleLC(context));
		nf.setCurrency(localeCurrency);
		String result = nf.format(value);

		// return formated value
		map.put("symboled_currency", result);
		// The code comes from the resolved Currency, so an empty input code yields the app
		// currency code here too.
		map.put("coded_currency", symbolToCodeMap(result, localeCurrency.getCurrencyCode()));
		map.put("symboled_currency_end", alterSymbolPosition(result));

		return map;

	}

	/**
	 * 
	 * @param context
	 * @param symbol
	 *            - currency symbol, "$" if null
	 * @param number
	 * @return a formated hashmap containing keys [value, symboled_currency,
	 *         symboled_currency_end, coded_currency]
	 */
	public static HashMap<String, String> getFormattedCurrencyBySymbol(Context context, String symbol, String number) {

		// Only null falls back to "$". An empty symbol is kept, so the result starts with the
		// number.
		if (symbol == null) {
			symbol = "$";

		}

		HashMap<String, String> map = new HashMap<String, String>();

		if (StringsUtils.isEmpty(number)) {
			number = "0";

		}
		if (number.contains(",")) {
			throw new NumberFormatException("Number contains coma.");
		}

		double value = NumberUtils.round(new BigDecimal(number), 2, true).doubleValue();
		// Uses the device default locale, not the app locale used by getFormattedCurrencyByCode.
		NumberFormat localeCurrency = NumberFormat.getCurrencyInstance();
		DecimalFormatSymbols fs = ((DecimalFormat) localeCurrency).getDecimalFormatSymbols();
		fs.setCurrencySymbol(symbol);
		((DecimalFormat) localeCurrency).setDecimalFormatSymbols(fs);

		// coded_currency takes its code from the app locale's country, not from the given symbol.
		// A "€" symbol can therefore be paired with a USD code.
		java.util.Currency appLocalCurrency = java.util.Currency.getInstance(AndroidUtils.getLocaleLC(context));
		String result = localeCurrency.format(value).trim();

		// Holds the input string before rounding, or "0" if the input was empty.
		map.put("value", number);
		// return formated value
		map.put("symboled_currency", result);
		map.put("coded_currency", symbolToCodeMap(result, appLocalCurrency.getCurrencyCode()));
		map.put("symboled_currency_end", alterSymbolPosition(result));

		return map;

	}

	/**
	 * Replaces the leading symbol with the currency code after the number,
	 * e.g. $123 --> 123 USD
	 * 
	 * @param text
	 * @param currencyCode
	 * @return the number followed by the currency code, or an empty string if
	 *         the text has no digit
	 */
	public static String symbolToCodeMap(String text, String currencyCode) {
		StringBuilder result = new StringBuilder();
		if (StringUtils.isNotEmpty(text)) {
			// rid of spaces
			if (StringUtils.containsWhitespace(text)) {
				text = StringUtils.deleteWhitespace(text);
			}

			// Everything from the first digit on is kept, including any trailing symbol. For
			// example, "12,50 €" becomes "12,50€ EUR".
			for (int i = 0, len = text.length(); i < len; i++) {
				if (Character.isDigit(text.charAt(i))) {
					if (text.substring(0, i).contains("-")) {
						result.append("-");
					}
					result.append(text.substring(i, text.length()));
					result.append(" ");
					result.append(currencyCode);

					break;
				}
			}
		}
		// Empty when the text is empty or contains no digit.
		return result.toString();
	}

	/**
	 * 
	 * <p>
	 * symbol at front of the number to end
	 * 
	 * @param text
	 * @return the number followed by the symbol, or an empty string if the
	 *         text has no digit
	 */
	public static String alterSymbolPosition(String text) {
		StringBuilder result = new StringBuilder();
		if (StringUtils.isNotEmpty(text)) {
			// rid of spaces
			if (StringUtils.containsWhitespace(text)) {
				text = StringUtils.deleteWhitespace(text);
			}
			for (int i = 0, len = text.length(); i < len; i++) {
				if (Character.isDigit(text.charAt(i))) {

					// The symbol is whatever precedes the first digit. For example, "$123.00"
					// becomes "123.00 $".
					String symbol = text.substring(0, i).replace("-", "").trim();
					if (text.substring(0, i).contains("-")) {
						result.append("-");
					}
					result.append(text.substring(i, text.length()));

					result.append(" ");
					result.append(symbol);

					break;
				}
			}

		}

		return result.toString();
	}

}
