/*
 * Orders strings by their transliterated form under the given comparator, and falls back to the
 * raw strings when those forms tie, so distinct inputs that share a normalized form still get a
 * stable order.
 */
package com.ixnezo.lyricstranslator.offLineDictionary.utils;

import com.ibm.icu.text.Transliterator;

import java.util.Comparator;

public class NormalizeComparator implements Comparator<String> {
	final Comparator<Object> comparator;
	final Transliterator normalizer;
	
	public NormalizeComparator(Transliterator normalizer,  Comparator<Object> comparator) {
		this.normalizer = normalizer;
		this.comparator = comparator;
	}

	@Override
	public int compare(String s1, String s2) {
		String n1 = normalizer.transform(s1);
		String n2 = normalizer.transform(s2);
		int cn = comparator.compare(n1, n2);
		if (cn == 0) {
			cn = comparator.compare(s1, s2);
		}
		return cn;
	}

}
