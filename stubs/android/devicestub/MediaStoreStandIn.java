/*
 * Rescans musicDir on every query, so the rows and their _id values follow the current files in
 * path order.
 */
package devicestub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's audio media store, MediaStore.Audio.Media (authority "media"): its
 * rows are the .mp3 files under musicDir (and its sub-folders), with title and artist read from
 * their ID3 tags as the media scanner does. Only queries are answered: a "column like ?" selection
 * and ordering by the listed columns ("title_key" orders as the title). The tests and the app's
 * start register it with Robolectric.
 */
public class MediaStoreStandIn extends ContentProvider {

	public static File musicDir;

	private static final String[] COLUMNS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<File> files = new ArrayList<>();
		listMp3(musicDir, files);
		files.sort(Comparator.comparing(File::getPath));

		// a trailing number in the uri asks for that one row (its _id)
		String last = uri.getLastPathSegment();
		long onlyId = last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
		Pattern like = null;
		int likeColumn = -1;
		// A selection that is not "column like ?" is ignored and every row is returned, unlike the
		// real media store, which applies the whole WHERE clause.
		if (selection != null) {
			Matcher m = Pattern.compile("(\\w+)\\s+like\\s+\\?", Pattern.CASE_INSENSITIVE).matcher(selection);
			if (m.find()) {
				likeColumn = Arrays.asList(COLUMNS).indexOf(m.group(1));
				String regex = ("\\Q" + selectionArgs[0] + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
				like = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			}
		}

		List<Object[]> rows = new ArrayList<>();
		for (int i = 0; i < files.size(); i++) {
			Object[] row = row(i + 1L, files.get(i));
			if (onlyId >= 0 && onlyId != i + 1L) continue;
			if (like != null && (likeColumn < 0 || !like.matcher(String.valueOf(row[likeColumn])).matches())) continue;
			rows.add(row);
		}
		if (sortOrder != null) rows.sort(order(sortOrder));

		String[] columns = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			Object[] values = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				int index = Arrays.asList(COLUMNS).indexOf(columns[c]);
				values[c] = index >= 0 ? row[index] : null;
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	private static void listMp3(File dir, List<File> files) {
		File[] children = dir != null ? dir.listFiles() : null;
		if (children == null) return;
		for (File f : children) {
			if (f.isDirectory()) listMp3(f, files);
			else if (f.getName().toLowerCase().endsWith(".mp3")) files.add(f);
		}
	}

	/** The file's row in COLUMNS order; a missing title is the file name, a missing artist "<unknown>". */
	private static Object[] row(long id, File f) {
		String name = f.getName();
		String title = null;
		String artist = null;
		try {
			Mp3File mp3 = new Mp3File(f);
			if (mp3.hasId3v2Tag()) {
				ID3v2 tag = mp3.getId3v2Tag();
				title = tag.getTitle();
				artist = tag.getArtist();
			}
		} catch (Exception e) {
			// not readable as an MP3: listed by its name, as the scanner does
		}
		if (title == null || title.isEmpty()) title = name.substring(0, name.lastIndexOf('.'));
		if (artist == null || artist.isEmpty()) artist = MediaStore.UNKNOWN_STRING;
		return new Object[] { id, f.getAbsolutePath(), title, name, artist };
	}

	private static Comparator<Object[]> order(String sortOrder) {
		Comparator<Object[]> order = (a, b) -> 0;
		for (String term : sortOrder.trim().split("\\s*,\\s*")) {
			String[] words = term.split("\\s+");
			int index = Arrays.asList(COLUMNS).indexOf(words[0].replaceFirst("_key$", ""));
			if (index < 0) continue;
			Comparator<Object[]> byColumn = (a, b) -> a[index] instanceof String
					? ((String) a[index]).compareToIgnoreCase((String) b[index])
					: ((Long) a[index]).compareTo((Long) b[index]);
			order = order.thenComparing(words.length > 1 && words[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
		}
		return order;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Writes do nothing here: insert gives null, and delete and update change no rows, whereas the
	 * real media store can add, remove and change rows.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
