/*
 * Holds the dictionary in memory and reads or writes it as one binary file: an int count followed
 * by the entries, then an int count followed by the indices. It is built either from a
 * tab-separated word list, which also builds its single Index, or from that file. When read from
 * the file, the indices come after all the entries so their tokens can refer to them. readList and
 * writeList are the length-prefixed list format that Index uses as well.
 */
package com.ixnezo.lyricstranslator.offLineDictionary;

import com.ixnezo.lyricstranslator.offLineDictionary.utils.raf.RAFFactory;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.raf.RAFSerializable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dictionary file: its entries, then its indices (one here), each a sorted token list.
 */
public class Dictionary implements RAFSerializable<Dictionary> {
	final List<Entry> entries;
	final List<Index> indices;

	/**
	 * Builds the dictionary from "word TAB translation" lines.
	 */
	public Dictionary(BufferedReader reader) throws IOException {
		entries = new ArrayList<Entry>();
		String line;
		while ((line = reader.readLine()) != null) {
			// The limit of 2 splits at the first tab only: "casa\thouse\tdwelling" gives the word
			// "casa" and the translation "house\tdwelling". A line with no tab is skipped.
			String[] parts = line.split("\t", 2);
			if (parts.length == 2) {
				// Each entry's number equals its position in the list, and Entry.write stores that
				// number with it.
				entries.add(new Entry(entries.size(), parts[0].trim(), parts[1].trim()));
			}
		}
		indices = Collections.singletonList(new Index(this, Index.NORMALIZER_RULES));
	}

	public Dictionary(RandomAccessFile raf) throws IOException {
		entries = readList(raf, Entry.FACTORY);
		indices = readList(raf, new RAFFactory<Index>() {
			@Override
			public Index create(RandomAccessFile raf) throws IOException {
				return new Index(Dictionary.this, raf);
			}
		});
	}

	@Override
	public void write(RandomAccessFile raf) throws IOException {
		writeList(raf, entries);
		writeList(raf, indices);
	}

	static <T> List<T> readList(RandomAccessFile raf, RAFFactory<T> factory) throws IOException {
		int size = raf.readInt();
		List<T> list = new ArrayList<T>(size);
		for (int i = 0; i < size; i++) {
			list.add(factory.create(raf));
		}
		return list;
	}

	static void writeList(RandomAccessFile raf, List<? extends RAFSerializable<?>> list) throws IOException {
		raf.writeInt(list.size());
		for (RAFSerializable<?> t : list) {
			t.write(raf);
		}
	}
}
