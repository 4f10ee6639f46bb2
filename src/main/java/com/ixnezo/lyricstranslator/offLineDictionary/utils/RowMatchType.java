/*
 * Grades a row's match, declared from ordered match down to none.
 */
package com.ixnezo.lyricstranslator.offLineDictionary.utils;

public enum RowMatchType {
	ORDERED_MATCH, BAG_OF_WORDS_MATCH, NO_MATCH;
}
