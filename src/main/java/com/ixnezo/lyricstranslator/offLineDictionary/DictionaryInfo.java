/*
 * Immutable description of one dictionary the app offers. MyApplication matches on
 * uncompressedFilename to find the name and the path, and the installer reads rawResId.
 */
package com.ixnezo.lyricstranslator.offLineDictionary;

/**
 * A dictionary the app offers: the file it is installed as, the name the manager shows and the raw
 * word list it is built from.
 */
public class DictionaryInfo {
	public final String uncompressedFilename;
	public final String name;
	public final int rawResId;

	public DictionaryInfo(String uncompressedFilename, String name, int rawResId) {
		this.uncompressedFilename = uncompressedFilename;
		this.name = name;
		this.rawResId = rawResId;
	}
}
