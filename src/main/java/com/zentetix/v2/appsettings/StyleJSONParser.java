/*
 * Reads style definitions stored as JSON strings in IPConstants.app_settings and turns them into
 * flat maps. getStyleMap copies one object's top-level entries as strings. getButtonStyleMap runs
 * parseJSONByKey for a default key and then for a specific key into one shared map, so the
 * specific style overwrites matching keys. parseJSONByKey flattens nested font, border and icon
 * objects into underscore-joined keys and keeps color arrays as string lists. Parse errors are
 * printed and swallowed, leaving whatever was already added.
 */
package com.zentetix.v2.appsettings;

import com.zentetix.v2.androidlib.IAppViewJSON;
import com.zentetix.v2.utils.StringsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StyleJSONParser implements IAppViewJSON {

	/**
	 * Returns null when the key is empty, absent from app_settings or maps to an empty value.
	 * Otherwise it returns every top-level entry as text from optString, so a nested object or
	 * array comes back as its JSON text. A parse failure returns the empty or partly filled map
	 * instead of null.
	 */
	public static HashMap<String, String> getStyleMap(final String styleKey) {
		final HashMap<String, String> styleSet = new HashMap<>();

		if (StringsUtils.isNotEmpty(styleKey)
				&& IPConstants.app_settings.containsKey(styleKey)) {

			String smallJson = IPConstants.app_settings.get(styleKey);

			if (StringsUtils.isNotEmpty(smallJson)) {
				try {
					final JSONObject jObject = new JSONObject(smallJson);
					final Iterator<String> keys = jObject.keys();

					while (keys.hasNext()) {
						final String currentKey = keys.next();
						styleSet.put(currentKey, jObject.optString(currentKey));
					}
					return styleSet;

				} catch (final JSONException e) {
					e.printStackTrace();
					return styleSet;

				} catch (final Exception e) {
					e.printStackTrace();
					return styleSet;
				}
			}
		}

		return null;
	}

	public static HashMap<String, Object> getButtonStyleMap(
			String defStyleKey, final String specStyleKey) {
		final HashMap<String, Object> btnLocalStyleMap = new HashMap<>();

		// The specific key is read only when a default key is given; with an empty default the
		// result is an empty map even if specStyleKey is set.
		if (StringsUtils.isNotEmpty(defStyleKey)) {
			parseJSONByKey(defStyleKey, btnLocalStyleMap);

			if (StringsUtils.isNotEmpty(specStyleKey)) {
				// Runs second so its entries replace same-named ones from the default style.
				parseJSONByKey(specStyleKey, btnLocalStyleMap);
			}
		}

		return btnLocalStyleMap;
	}

	/**
	 * Writes its results into btnAllStyleMap and returns null. Keys are matched ignoring case but
	 * stored as spelled in the JSON, and top-level keys other than bgcolor, selected_bgcolor,
	 * font, border and icon are skipped.
	 */
	protected static HashMap<String, Object> parseJSONByKey(String styleKey,
			final HashMap<String, Object> btnAllStyleMap) {

		if (IPConstants.app_settings.containsKey(styleKey)) {

			String smallJson = IPConstants.app_settings.get(styleKey);

			if (smallJson.contains("\\uf")) {
				smallJson = smallJson.replace("\\uf", "f");
			}

			if (StringsUtils.isNotEmpty(smallJson)) {
				try {
					final JSONObject jObject = new JSONObject(smallJson);
					final Iterator<String> keys = jObject.keys();

					while (keys.hasNext()) {
						final String currentKey = keys.next();

						if (currentKey
								.equalsIgnoreCase("bgcolor")) {
							// getJSONArray throws if the value is not an array; the catch below
							// then ends the whole parse, keeping entries already put.
							final JSONArray jArray = jObject
									.getJSONArray(currentKey);
							final ArrayList<String> bgColors = new ArrayList<String>();

							for (int i = 0; i < jArray.length(); i++) {
								bgColors.add(jArray.optString(i));
							}
							btnAllStyleMap.put(currentKey, bgColors);

						} else if (currentKey
								.equalsIgnoreCase("selected_bgcolor")) {
							final JSONArray jArray = jObject
									.getJSONArray(currentKey);
							final ArrayList<String> selectedBgColors = new ArrayList<String>();

							for (int i = 0; i < jArray.length(); i++) {
								selectedBgColors.add(jArray.optString(i));
							}
							btnAllStyleMap.put(currentKey, selectedBgColors);

						} else if (currentKey
								.equalsIgnoreCase("font")) {
							// Each font field becomes its own entry prefixed with the key, so
							// {"font":{"size":"14"}} yields font_size = "14".
							final JSONObject jFontObject = jObject
									.getJSONObject(currentKey);
							final Iterator<String> fontKeys = jFontObject
									.keys();

							while (fontKeys.hasNext()) {
								final String currentFontKey = fontKeys.next();
								btnAllStyleMap.put(currentKey
										+ "_" + currentFontKey,
										jFontObject.optString(currentFontKey));
							}

						} else if (currentKey
								.equalsIgnoreCase("border")) {
							final JSONObject jBorderObject = jObject
									.getJSONObject(currentKey);
							final Iterator<String> borderKeys = jBorderObject
									.keys();

							while (borderKeys.hasNext()) {
								final String currentBorderKey = borderKeys
										.next();
								btnAllStyleMap
										.put(currentKey + "_"
												+ currentBorderKey,
												jBorderObject
														.optString(currentBorderKey));
							}

						} else if (currentKey
								.equalsIgnoreCase("icon")) {
							final JSONObject jIconObject = jObject
									.getJSONObject(currentKey);
							final Iterator<String> iconKeys = jIconObject
									.keys();

							while (iconKeys.hasNext()) {
								final String currentIconKey = iconKeys.next();

								// Icon fields nest one level deeper: char and bgcolor land under
								// icon_char and icon_bgcolor, icon font and border fields become
								// three-part keys such as icon_font_size, and other icon fields
								// are skipped.
								if (currentIconKey
										.equalsIgnoreCase("char")) {
									btnAllStyleMap.put(currentKey
											+ "_"
											+ currentIconKey, jIconObject
											.optString(currentIconKey));

								} else if (currentIconKey
										.equalsIgnoreCase("font")) {
									final JSONObject jIconFontObject = jIconObject
											.getJSONObject(currentIconKey);
									final Iterator<String> iconFontKeys = jIconFontObject
											.keys();

									while (iconFontKeys.hasNext()) {
										final String currentIconFontKey = iconFontKeys
												.next();
										btnAllStyleMap
												.put(currentKey
														+ "_"
														+ currentIconKey
														+ "_"
														+ currentIconFontKey,
														jIconFontObject
																.optString(currentIconFontKey));
									}

								} else if (currentIconKey
										.equalsIgnoreCase("bgcolor")) {
									final JSONArray jArray = jIconObject
											.getJSONArray(currentIconKey);
									final ArrayList<String> iconBgColors = new ArrayList<String>();

									for (int i = 0; i < jArray.length(); i++) {
										iconBgColors.add(jArray.optString(i));
									}
									btnAllStyleMap.put(currentKey
											+ "_"
											+ currentIconKey, iconBgColors);

								} else if (currentIconKey
										.equalsIgnoreCase("border")) {
									final JSONObject jIconBorderObject = jIconObject
											.getJSONObject(currentIconKey);
									final Iterator<String> iconBorderKeys = jIconBorderObject
											.keys();

									while (iconBorderKeys.hasNext()) {
										final String currentIconBorderKey = iconBorderKeys
												.next();
										btnAllStyleMap
												.put(currentKey
														+ "_"
														+ currentIconKey
														+ "_"
														+ currentIconBorderKey,
														jIconBorderObject
																.optString(currentIconBorderKey));
									}
								}
							}
						}
					}

				} catch (final JSONException e) {
					e.printStackTrace();

				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
