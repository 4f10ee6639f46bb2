/*
 * Returns the earlier-declared of two enum constants; a null argument counts as absent, so the
 * other one wins.
 */
package com.ixnezo.lyricstranslator.offLineDictionary.utils.others;

public final class EnumUtil {
	
	public static final <T extends Enum<T>> T min(T e1, T e2) {
		if (e1 == null) {
			return e2;
		} else {
			if (e2 == null) {
				return e1;
			} else {
				return e1.compareTo(e2) < 0 ? e1 : e2;
			}
		}
	}

}
