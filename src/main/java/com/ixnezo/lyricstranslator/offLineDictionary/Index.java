/*
 * Maps each word found in the entries to the entries that contain it, and looks words up after
 * normalizing them. Building splits every entry word into runs of letters and digits and collects
 * them in a TreeMap ordered by sortComparator, so sortedTokens comes out sorted. The file form
 * stores the rules and then each token with its entries written through entrySerializer; it must
 * be read after the dictionary's entries. find binary-searches that order, widens the match to
 * every token that normalizes alike, and ranks the entries.
 */
package com.ixnezo.lyricstranslator.offLineDictionary;

import com.ibm.icu.text.Transliterator;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.NormalizeComparator;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.RowMatchType;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.others.EnumUtil;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.raf.IndexedObjectSerializer;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.raf.RAFFactory;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.raf.RAFSerializable;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.raf.RAFSerializer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The words of the entries, sorted with a NormalizeComparator, each listing the entries it occurs in.
 */
public class Index implements RAFSerializable<Index> {
	/** Drops case and accents, so "Corazón" and "corazon" normalize alike. */
	public static final String NORMALIZER_RULES = ":: Any-Latin; :: NFD; :: [:Nonspacing Mark:] Remove; :: Lower; :: NFC;";

	final String normalizerRules;
	final List<Token> sortedTokens;
	private final RAFSerializer<Entry> entrySerializer;
	/**
	 * Not stored in the file; it is built from normalizerRules on the first call to normalizer().
	 */
	private Transliterator normalizer;

	Index(Dictionary dict, String normalizerRules) {
		this.normalizerRules = normalizerRules;
		entrySerializer = new IndexedObjectSerializer<Entry>(dict.entries);
		// find's binary search depends on this order, and the file keeps tokens in the order they
		// were written.
		TreeMap<String, List<Entry>> tokens = new TreeMap<String, List<Entry>>(sortComparator());
		for (Entry entry : dict.entries) {
			// Splits on runs of anything other than letters and digits: "el corazón, mío" gives
			// "el", "corazón" and "mío". A leading separator produces an empty first piece, which
			// is skipped.
			for (String word : entry.word.split("[^\\p{L}\\p{N}]+")) {
				if (word.isEmpty()) continue;
				List<Entry> list = tokens.get(word);
				if (list == null) tokens.put(word, list = new ArrayList<Entry>());
				// An entry appears only once under a token, even when its word repeats that token,
				// as in "no no".
				if (!list.contains(entry)) list.add(entry);
			}
		}
		sortedTokens = new ArrayList<Token>();
		for (Map.Entry<String, List<Entry>> token : tokens.entrySet()) {
			sortedTokens.add(new Token(token.getKey(), token.getValue()));
		}
	}

	Index(Dictionary dict, RandomAccessFile raf) throws IOException {
		normalizerRules = raf.readUTF();
		entrySerializer = new IndexedObjectSerializer<Entry>(dict.entries);
		sortedTokens = Dictionary.readList(raf, new RAFFactory<Token>() {
			@Override
			public Token create(RandomAccessFile raf) throws IOException {
				String token = raf.readUTF();
				List<Entry> entries = new ArrayList<Entry>();
				// The count comes first, then that many entries.
				for (int i = raf.readInt(); i > 0; i--) {
					entries.add(entrySerializer.read(raf));
				}
				return new Token(token, entries);
			}
		});
	}

	@Override
	public void write(RandomAccessFile raf) throws IOException {
		raf.writeUTF(normalizerRules);
		Dictionary.writeList(raf, sortedTokens);
	}

	public synchronized Transliterator normalizer() {
		if (normalizer == null) {
			// Created once from the rule text, with an empty id, and then reused. The synchronized
			// method makes concurrent callers share one instance.
			normalizer = Transliterator.createFromRules("", normalizerRules, Transliterator.FORWARD);
		}
		return normalizer;
	}

	NormalizeComparator sortComparator() {
		// A new comparator is made on each call, and it uses the root locale's collator rather
		// than the device's.
		return new NormalizeComparator(normalizer(), Collator.getInstance(Locale.ROOT));
	}

	/**
	 * The entries under the tokens that normalize like the given one, those whose word starts with
	 * it first.
	 */
	public List<Entry> find(String token) {
		Transliterator normalizer = normalizer();
		NormalizeComparator comparator = sortComparator();
		// For example, "Corazón" becomes "corazon".
		String normalized = normalizer.transform(token);
		int pos = 0;
		// Lower-bound search: pos ends at the first token that is not less than the search text,
		// or at size when every token is less. Using >>> 1 keeps the midpoint correct even if pos
		// + hi overflows an int.
		for (int hi = sortedTokens.size(); pos < hi; ) {
			int mid = (pos + hi) >>> 1;
			if (comparator.compare(sortedTokens.get(mid).token, token) < 0) pos = mid + 1;
			else hi = mid;
		}
		// Tokens that normalize alike sit together, ordered by their raw text.
		while (pos > 0 && normalized.equals(normalizer.transform(sortedTokens.get(pos - 1).token))) pos--;
		// Keeps entries in the order first seen, and Collections.sort is stable, so entries of
		// equal rank stay in that order.
		final Map<Entry, RowMatchType> matches = new LinkedHashMap<Entry, RowMatchType>();
		for (; pos < sortedTokens.size() && normalized.equals(normalizer.transform(sortedTokens.get(pos).token)); pos++) {
			for (Entry entry : sortedTokens.get(pos).entries) {
				// Compares against the entry's whole normalized word. Searching "casa" makes "Casa
				// blanca" an ordered match and "mi casa" a bag-of-words match.
				RowMatchType type = normalizer.transform(entry.word).startsWith(normalized)
						? RowMatchType.ORDERED_MATCH : RowMatchType.BAG_OF_WORDS_MATCH;
				// An entry reached through several tokens is stored once, with the rank
				// EnumUtil.min picks from the stored rank and the new one; the stored rank is null
				// the first time the entry is seen.
				matches.put(entry, EnumUtil.min(matches.get(entry), type));
			}
		}
		List<Entry> result = new ArrayList<Entry>(matches.keySet());
		Collections.sort(result, new Comparator<Entry>() {
			@Override
			public int compare(Entry e1, Entry e2) {
				// The declaration order of RowMatchType decides the ranking.
				return matches.get(e1).compareTo(matches.get(e2));
			}
		});
		return result;
	}

	/**
	 * Not static, so write can use the enclosing index's entrySerializer.
	 */
	class Token implements RAFSerializable<Token> {
		final String token;
		final List<Entry> entries;

		Token(String token, List<Entry> entries) {
			this.token = token;
			this.entries = entries;
		}

		@Override
		public void write(RandomAccessFile raf) throws IOException {
			raf.writeUTF(token);
			// Writes the count and then the entries, in the layout the file constructor reads.
			raf.writeInt(entries.size());
			for (Entry entry : entries) {
				entrySerializer.write(raf, entry);
			}
		}
	}
}
