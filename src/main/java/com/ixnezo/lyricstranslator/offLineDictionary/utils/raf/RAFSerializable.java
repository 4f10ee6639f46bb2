/*
 * Lets an object write its own form into a random-access file.
 */
package com.ixnezo.lyricstranslator.offLineDictionary.utils.raf;

import java.io.IOException;
import java.io.RandomAccessFile;

public interface RAFSerializable<T> {
	void write(RandomAccessFile os) throws IOException;
}
