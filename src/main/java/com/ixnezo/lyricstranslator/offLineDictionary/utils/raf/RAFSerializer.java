/*
 * Pairs a read and a write of T at a RandomAccessFile's current pointer, so a type that does not
 * write itself can still be stored; both pass I/O failures up as IOException.
 */
package com.ixnezo.lyricstranslator.offLineDictionary.utils.raf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads and writes a T at the file's current pointer, for objects that do not write themselves.
 */
public interface RAFSerializer<T> {
	T read(RandomAccessFile raf) throws IOException;

	void write(RandomAccessFile raf, T t) throws IOException;
}
