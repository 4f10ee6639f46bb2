/*
 * Base for objects identified by an integer position, which is kept in a protected field.
 */
package com.ixnezo.lyricstranslator.offLineDictionary.utils.others;

public class IndexedObject {
	protected int index;

	public IndexedObject(int index) {
		this.index = index;
	}
	
	public int index() {
		return index;
	}
}
