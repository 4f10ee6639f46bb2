/*
 * One dictionary row, carrying its number from IndexedObject. FACTORY and write use the same
 * layout: an int index, then the word and the translation in modified UTF-8. An entry that is
 * written therefore reads back unchanged.
 */
package com.ixnezo.lyricstranslator.offLineDictionary;

import com.ixnezo.lyricstranslator.offLineDictionary.utils.others.IndexedObject;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.raf.RAFFactory;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.raf.RAFSerializable;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One row of the dictionary: a word or phrase and its translation.
 */
public class Entry extends IndexedObject implements RAFSerializable<Entry> {
	public final String word;
	public final String translation;

	static final RAFFactory<Entry> FACTORY = new RAFFactory<Entry>() {
		@Override
		public Entry create(RandomAccessFile raf) throws IOException {
			return new Entry(raf.readInt(), raf.readUTF(), raf.readUTF());
		}
	};

	public Entry(int index, String word, String translation) {
		super(index);
		this.word = word;
		this.translation = translation;
	}

	@Override
	public void write(RandomAccessFile raf) throws IOException {
		raf.writeInt(index);
		// writeUTF throws UTFDataFormatException above 65535 encoded bytes, which limits the
		// length of word and translation.
		raf.writeUTF(word);
		raf.writeUTF(translation);
	}
}
