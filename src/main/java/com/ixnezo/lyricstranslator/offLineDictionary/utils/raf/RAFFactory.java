/*
 * Builds an object of type T by reading it from a random-access file.
 */
package com.ixnezo.lyricstranslator.offLineDictionary.utils.raf;

import java.io.IOException;
import java.io.RandomAccessFile;

public interface RAFFactory<T> {
	T create(RandomAccessFile raf) throws IOException;
}
