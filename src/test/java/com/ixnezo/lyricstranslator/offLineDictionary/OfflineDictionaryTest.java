/*
 * Tests the offline dictionary from two sides. Through LyricsDisplayActivity, tapping a lyrics
 * word opens the dictionary manager, the lookup screen or the demo dialog, depending on the
 * installed dictionaries, the online-translation preference and the static demo counter in
 * MyApplication. Directly, a Dictionary is built from tab-separated text, written to a file and
 * read back. The remaining tests cover the transliterator's startup callbacks and small helpers
 * for sorting, enum minimums and indexed serialization.
 */
package com.ixnezo.lyricstranslator.offLineDictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ibm.icu.text.Transliterator;
import com.ixnezo.lyricstranslator.LyricsDisplayActivity;
import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.TestSupport;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.NormalizeComparator;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.RowMatchType;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.TransliteratorManager;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.others.EnumUtil;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.others.IndexedObject;
import com.ixnezo.lyricstranslator.offLineDictionary.utils.raf.IndexedObjectSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OfflineDictionaryTest {

    private LyricsDisplayActivity openLyrics(boolean online) {
        // The demo counter is static and read on each tap, so every test starts it at zero.
        MyApplication.offlineTranslatedWordsForDemo = 0;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("onlineTranslation", online).commit();
        SongData song = new SongData();
        song.setTitle("Cielito lindo");
        // The lyrics hold the words the tests tap; each becomes a clickable span in the lyrics
        // box.
        song.setLyrics("Cielito lindo, canta y no llores\nCorazón de mañana");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LyricsDisplayActivity.class)
                .putExtra("songData", song);
        return Robolectric.buildActivity(LyricsDisplayActivity.class, intent).setup().get();
    }

    private static String row(ListView list, int i) {
        // Dictionary rows are plain strings, so the adapter item is the displayed text.
        return (String) list.getAdapter().getItem(i);
    }

    @Test
    public void offlineTapInstallsThenShowsEntryUntilTheDemoGate() {
        LyricsDisplayActivity display = openLyrics(false);
        TestSupport.tapWord(display, "Cielito");
        // With no dictionary installed, the tap shows a toast and starts the manager instead of a
        // lookup.
        assertEquals(display.getString(R.string.choose_dictionaries), ShadowToast.getTextOfLatestToast());
        DictionaryManagerActivity manager = TestSupport.follow(display, DictionaryManagerActivity.class);
        ListView dictionaries = manager.getListView();
        assertEquals("Spanish → English\nTap to install", row(dictionaries, 0));
        shadowOf(dictionaries).performItemClick(0);
        // Installing runs in the background. The row text changes to its installed form when it
        // finishes, and the current adapter is read again on each pass.
        TestSupport.waitFor("install", () -> row(manager.getListView(), 0).endsWith("On the device"));

        TestSupport.tapWord(display, "lindo");
        DictionaryActivity dictionary = TestSupport.follow(display, DictionaryActivity.class);
        // The lookup fills its adapter off the main thread, so the test waits for the adapter to
        // be set.
        TestSupport.waitFor("lookup", () -> dictionary.getListAdapter() != null);
        assertEquals("lindo — pretty, lovely", row(dictionary.getListView(), 0));
        // The single-word entry comes before the phrase that contains it.
        assertEquals("cielito lindo — pretty darling", row(dictionary.getListView(), 1));

        TestSupport.tapWord(display, "canta");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Demo Pro Version", shadowOf(refused).getTitle().toString());
        // A refused tap shows the dialog and starts no activity, so nothing is queued.
        assertNull(shadowOf(display).getNextStartedActivity());
    }

    @Test
    public void failedOnlineTranslationGrantsTheOfflinePass() {
        String port = System.getProperty("https.proxyPort");
        LyricsDisplayActivity display = openLyrics(true);
        try {
            // Sends HTTPS through a proxy port where the translation request fails; the test
            // relies on this to reach the failure path.
            System.setProperty("https.proxyPort", "9");
            TestSupport.tapWord(display, "canta");
            // A failed online translation raises the demo counter to at least 100, and the later
            // taps in this test depend on that.
            TestSupport.waitFor("pass", () -> MyApplication.offlineTranslatedWordsForDemo >= 100);
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // Switches the taps to the offline path. No dictionary is installed in this test, so every
        // word opens the manager, and the demo gate refuses none of them.
        display.findViewById(R.id.radioOffline).performClick();
        for (String word : Arrays.asList("Cielito", "lindo", "canta", "Corazón")) {
            TestSupport.tapWord(display, word);
            TestSupport.follow(display, DictionaryManagerActivity.class);
        }
        // Resets the static counter so the pass does not carry into other tests.
        MyApplication.offlineTranslatedWordsForDemo = 0;
    }

    @Test
    public void lookupIgnoresCaseAndAccentsAfterAFileRoundTrip() throws Exception {
        // Each line is a word, a tab, and its translation.
        Dictionary built = new Dictionary(new BufferedReader(new StringReader(
                "corazón\theart\nMañana\ttomorrow\nhasta mañana\tsee you tomorrow\nay, ay, ay\toh my\n")));
        File file = File.createTempFile("dict", ".bin");
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        built.write(raf);
        // Seeks back to the start so the second Dictionary reads what write just stored.
        raf.seek(0);
        Index index = new Dictionary(raf).indices.get(0);
        raf.close();
        // Upper case without the accent still finds the lower-case accented word.
        assertEquals("heart", index.find("CORAZON").get(0).translation);
        List<Entry> found = index.find("manana");
        assertEquals("Mañana", found.get(0).word);
        // Searching one word also finds the phrases that contain it, listed after the exact
        // headword.
        assertEquals("hasta mañana", found.get(1).word);
        // "ay, ay, ay" repeats the word, yet it comes back as one entry.
        assertEquals(1, index.find("Ay").size());
        // There is no prefix or stem matching: cantar has no entry, so nothing is returned.
        assertTrue(index.find("cantar").isEmpty());
    }

    @Test
    public void transliteratorManagerCallsBackTheQueuedCallbacks() throws Exception {
        for (String name : Arrays.asList("ready", "starting")) {
            Field field = TransliteratorManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // Both fields are private statics; setting them to false makes init start over as on
            // first use.
            field.setBoolean(null, false);
        }
        final List<String> called = new ArrayList<String>();
        synchronized (TransliteratorManager.class) { // the init thread can't get ready between the two calls
            // false means not ready yet: the callback is queued and runs once the init thread
            // finishes.
            assertFalse(TransliteratorManager.init(() -> called.add("first")));
            assertFalse(TransliteratorManager.init(() -> called.add("second")));
        }
        TestSupport.waitFor("callbacks", () -> called.size() == 2);
        // Queued callbacks run in the order they were given.
        assertEquals(Arrays.asList("first", "second"), called);
        // Once ready, init returns true at once, and a null callback is accepted in that case.
        assertTrue(TransliteratorManager.init(null));
    }

    @Test
    public void utilities() throws Exception {
        Transliterator lower = Transliterator.getInstance("Lower");
        NormalizeComparator comparator = new NormalizeComparator(lower, Collator.getInstance(Locale.ROOT));
        List<String> words = new ArrayList<String>(Arrays.asList("b", "B", "a", "A"));
        words.sort(comparator);
        // Letters that are equal after lowering sort together, and within each pair the lower-case
        // one comes first.
        assertEquals(Arrays.asList("a", "A", "b", "B"), words);
        // The comparator still tells the case variants apart, so "A" and "a" do not compare equal.
        assertTrue(comparator.compare("A", "a") != 0);

        assertNull(EnumUtil.min(null, null));
        // When one side is null the other value is returned, and when both are null the result is
        // null.
        assertEquals(RowMatchType.NO_MATCH, EnumUtil.min(null, RowMatchType.NO_MATCH));
        assertEquals(RowMatchType.BAG_OF_WORDS_MATCH, EnumUtil.min(RowMatchType.BAG_OF_WORDS_MATCH, null));
        // Of these two, ORDERED_MATCH is the one returned as the minimum.
        assertEquals(RowMatchType.ORDERED_MATCH, EnumUtil.min(RowMatchType.NO_MATCH, RowMatchType.ORDERED_MATCH));

        List<IndexedObject> objects = Arrays.asList(new IndexedObject(0), new IndexedObject(1));
        IndexedObjectSerializer<IndexedObject> serializer = new IndexedObjectSerializer<IndexedObject>(objects);
        File file = File.createTempFile("objects", ".bin");
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // The objects are written in reverse order, so the reads check order as well as value.
        serializer.write(raf, objects.get(1));
        serializer.write(raf, objects.get(0));
        raf.seek(0);
        // An identity check: read returns the very instance from the list given to the serializer.
        assertTrue(serializer.read(raf) == objects.get(1));
        assertTrue(serializer.read(raf) == objects.get(0));
        raf.close();
    }
}
