/*
 * Maps spinner positions to language names and codes through two parallel arrays, so one index
 * picks both the name shown and the code stored. gimmeLangIndex turns a stored code back into a
 * position, gimmeLangCode does the reverse, and getLanguageNamesTo builds the target spinner's
 * labels from the same order.
 */
package com.ixnezo.lyricstranslator.onLineTranslation;

/**
 * The languages offered by the display's two spinners. A spinner position is an index into these
 * arrays, and the stored preference is the language code at that index.
 */
public class Languages {

	public static final CharSequence[] languageNames = { "English", "Español", "Italiano",
			"Français", "Deutsch", "Português", "Nederlands", "Polski", "Română", "Русский",
			"Türkçe", "日本語", "中文" };

	/**
	 * Must keep the order and length of languageNames: index 3 is both "Français" and "fr", and a
	 * mismatch would store the wrong code.
	 */
	private static final String[] languageCodes = { "en", "es", "it", "fr", "de", "pt", "nl",
			"pl", "ro", "ru", "tr", "ja", "zh" };

	/** The position of a language code, or 0 (English) when the code is not listed. */
	public static int gimmeLangIndex(String code) {
		for (int i = 0; i < languageCodes.length; i++) {
			if (languageCodes[i].equals(code)) {
				return i;
			}
		}
		// An unknown code falls back to 0, so a spinner always gets a valid position; a null code
		// also ends here, since equals is called on the listed codes and not on code.
		return 0;
	}

	/** The language code at a position, or null when there is none. */
	public static String gimmeLangCode(int index) {
		return index >= 0 && index < languageCodes.length ? languageCodes[index] : null;
	}

	/**
	 * The target spinner's names, in the same order as languageNames. When the source spinner is
	 * shown beside it, each name is marked as a target.
	 */
	public static CharSequence[] getLanguageNamesTo(boolean withSourceSpinner) {
		if (!withSourceSpinner) {
			// The shared array itself is returned, not a copy.
			return languageNames;
		}
		// A new array is built so the prefix never reaches languageNames: index 0 becomes "→
		// English" while languageNames[0] stays "English".
		CharSequence[] names = new CharSequence[languageNames.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = "→ " + languageNames[i];
		}
		return names;
	}
}
