/*
 * Writes an IndexedObject as just its four-byte index and reads it back by looking that index up
 * in the shared list. When reading, the list must hold each object at the position its index
 * names.
 */
package com.ixnezo.lyricstranslator.offLineDictionary.utils.raf;

import com.ixnezo.lyricstranslator.offLineDictionary.utils.others.IndexedObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class IndexedObjectSerializer<T extends IndexedObject> implements RAFSerializer<T> {
	private final List<T> list;
	
	public IndexedObjectSerializer(List<T> list) {
		this.list = list;
	}

	@Override
	public T read(RandomAccessFile raf) throws IOException {
		// An index outside the list's range makes get throw IndexOutOfBoundsException.
		int index = raf.readInt();
		return list.get(index);
	}

	@Override
	public void write(RandomAccessFile raf, T t) throws IOException {
		raf.writeInt(t.index());
	}	

}
