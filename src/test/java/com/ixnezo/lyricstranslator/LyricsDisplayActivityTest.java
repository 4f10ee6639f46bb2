/*
 * Robolectric tests of LyricsDisplayActivity, opened on a Spanish lyric the way a local song's
 * screen opens it. They tap words and wait for the CustomDialog with the translation, speak it
 * through the shadowed TextToSpeech, switch the online/offline radio and the target language, and
 * share a selection or the whole song through the chooser. They also zoom, fill the words list up
 * to the free limit, and save lyrics into an MP3's tag. Each test begins with an empty word
 * history, a zero demo counter and es as the source language, because these are shared statics and
 * preferences.
 */
package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Mp3TagManager;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;
import com.ixnezo.lyricstranslator.onLineTranslation.CustomDialog;
import com.ixnezo.lyricstranslator.onLineTranslation.Languages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LyricsDisplayActivityTest {

    /**
     * Two lines of Spanish; words are tapped by their spelling here, and the share and save checks
     * compare against this exact text.
     */
    private static final String LYRICS = "Mi corazón canta de amor\nla luna y el sol de noche";

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // MyApplication's statics outlive a test; clearing them keeps the words list and demo
        // count of an earlier test out of this one.
        MyApplication.translatedWordsHistory.clear();
        MyApplication.offlineTranslatedWordsForDemo = 0;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // TutorialActivity's init stores the source language (the lyrics are Spanish).
        prefs.edit().putString("language_from", "es").commit();
    }

    /** Opens the display with the SongData that LyricsSongListActivity builds for a local song. */
    private LyricsDisplayActivity open(String mp3Path) {
        SongData songData = new SongData();
        songData.setTitle("Canción - Anónimo");
        songData.setMp3Path(mp3Path);
        songData.setLyrics(LYRICS);
        songData.setSourceType(SongDataTypeEnum.MP3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LyricsDisplayActivity.class);
        intent.putExtra("songData", songData);
        // setup runs create, start and resume, and idle then runs what the display posts while it
        // opens.
        LyricsDisplayActivity activity = Robolectric.buildActivity(LyricsDisplayActivity.class, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** Taps a word and waits for its translation dialog. */
    private CustomDialog tapAndWait(LyricsDisplayActivity activity, String word) {
        // The translation is not there at once, so the dialog is polled for.
        TestSupport.tapWord(activity, word);
        return translation(word);
    }

    private static CustomDialog translation(String word) {
        TestSupport.waitFor("translation of " + word, () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the dialog's talk button; gives what the speech engine was last asked to say. */
    private static String talk(CustomDialog dialog) {
        Button talk = dialog.findViewById(R.id.talkButton);
        // Checked as visible first, because performClick would also work on a hidden button.
        assertEquals(View.VISIBLE, talk.getVisibility());
        talk.performClick();
        // The last engine created is the one this dialog made and spoke through.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    /** Clicks a view; a dialog button's click reaches its listener through the main looper. */
    private static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String latestChooserText(LyricsDisplayActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each share is read only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void tappedWordShowsTranslationAndTalkSpeaksItAlsoWhenPickedFromTheWordsList() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        LyricsDisplayActivity activity = open(null);
        CustomDialog dialog = tapAndWait(activity, "corazón");
        assertEquals("corazón", text(dialog, R.id.dialogTitle));
        assertEquals("HEART", text(dialog, R.id.dialogMessage));
        assertEquals("corazón", talk(dialog));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();

        press(dialog.findViewById(R.id.OkButton));
        assertTrue("released with its popup", shadowOf(engine).isShutdown());
        press(tapAndWait(activity, "amor").findViewById(R.id.OkButton));
        activity.findViewById(R.id.wordslist).performClick();
        // the older word, below the last one
        shadowOf(latestAlert()).clickOnItem(1);
        dialog = translation("corazón");
        assertEquals("corazón", text(dialog, R.id.dialogTitle));
        assertEquals("corazón", talk(dialog));
    }

    @Test
    public void failingServiceGivesErrorTextAndOneHourPass() throws IOException {
        LyricsDisplayActivity activity = open(null);
        // The current proxy port is kept so it can be put back whatever the tap does.
        String port = System.getProperty("https.proxyPort");
        CustomDialog dialog;
        // Port 0 takes any free port; closing the socket at once leaves that port with no
        // listener, so HTTPS connections through a proxy on it are refused and the online lookup
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            dialog = tapAndWait(activity, "amor");
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        assertTrue(text(dialog, R.id.dialogMessage).contains("You have *1 HOUR* Offline Pro translation unlimited"));
        // The pass sets the demo counter to 100 and stores its end one hour (3,600,000 ms) ahead;
        // the 60,000 ms margin allows for the time the test itself takes.
        assertEquals(100, MyApplication.offlineTranslatedWordsForDemo);
        long hourAhead = System.currentTimeMillis() + 3600000;
        assertTrue(Math.abs(prefs.getLong("date_unlimited_pro", 0) - hourAhead) < 60000);
        // A newly opened display reads the stored end and shows the unlimitedOffline marker.
        assertEquals(View.VISIBLE, open(null).findViewById(R.id.unlimitedOffline).getVisibility());
    }

    @Test
    public void radioAndLanguageSpinnerKeepTheirChoice() {
        LyricsDisplayActivity activity = open(null);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Offline mode is stored, hides the target language selector and shows the dictionary
        // manager.
        activity.findViewById(R.id.radioOffline).performClick();
        assertFalse(prefs.getBoolean("onlineTranslation", true));
        assertFalse(menu.findItem(R.id.menuConfigLanguageSelectorTo).isVisible());
        assertTrue(menu.findItem(R.id.action_dictMng).isVisible());

        activity.findViewById(R.id.radioOnline).performClick();
        assertTrue(prefs.getBoolean("onlineTranslation", false));
        // The target spinner is the menu item's action view and is visible only in online mode.
        Spinner to = (Spinner) menu.findItem(R.id.menuConfigLanguageSelectorTo).getActionView();
        assertTrue(menu.findItem(R.id.menuConfigLanguageSelectorTo).isVisible());
        // gimmeLangIndex("fr") gives 3, the spinner position of French; idle delivers the
        // selection callback that stores the code.
        to.setSelection(Languages.gimmeLangIndex("fr"));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("fr", prefs.getString("language_to", null));
    }

    @Test
    public void selectionOffersShareAndTransAndActionBarSharesAll() {
        LyricsDisplayActivity activity = open(null);
        TextView box = activity.findViewById(R.id.lyricsBox);
        box.requestFocus();
        // Characters 3 to 18 (end excluded) select "corazón canta d", which holds the "corazón
        // canta" checked below.
        Selection.setSelection((Spannable) box.getText(), 3, 18);
        // The box's own selection callback is used, so the menu is the one the display builds.
        ActionMode.Callback callback = box.getCustomSelectionActionModeCallback();
        ActionMode mode = box.startActionMode(callback);
        Menu menu = mode.getMenu();
        assertEquals("Share", menu.findItem(R.id.share_selection).getTitle());
        assertEquals("Trans", menu.findItem(R.id.translate_sel).getTitle());
        callback.onActionItemClicked(mode, menu.findItem(R.id.share_selection));
        String shared = latestChooserText(activity);
        assertTrue(shared.startsWith("Look at this part!") && shared.contains("corazón canta"));

        // With focus gone, the action bar's share covers the whole song, after the share_all_popup
        // confirmation.
        box.clearFocus();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(activity.getString(R.string.share_all_popup), shadowOf(latestAlert()).getMessage());
        press(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        shared = latestChooserText(activity);
        assertTrue(shared.startsWith("Look at this song!") && shared.contains(LYRICS));
    }

    @Test
    public void zoomWordsListAndRatePopup() {
        LyricsDisplayActivity activity = open(null);
        TextView box = activity.findViewById(R.id.lyricsBox);
        float size = box.getTextSize();
        activity.findViewById(R.id.zoom_in).performClick();
        // Each zoom step changes the text size by 2 px, so one step in and two out end at size −
        // 2.
        assertEquals(size + 2, box.getTextSize(), 0.01);
        activity.findViewById(R.id.zoom_out).performClick();
        activity.findViewById(R.id.zoom_out).performClick();
        assertEquals(size - 2, box.getTextSize(), 0.01);

        // Ten distinct words, so the rate popup and the words limit are both reached.
        String[] words = {"Mi", "corazón", "canta", "de", "amor", "la", "luna", "y", "el", "sol"};
        for (String word : words) {
            press(tapAndWait(activity, word).findViewById(R.id.OkButton));
        }
        // The tenth word brings the rate popup when its translation is closed.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing() && rate.findViewById(R.id.iWannaHelp) != null);
        press(rate.findViewById(R.id.iDontWannaHelp));

        activity.findViewById(R.id.wordslist).performClick();
        ListAdapter rows = latestAlert().getListView().getAdapter();
        // After ten words the list has five rows: words newest first from row 0, the free-version
        // limit at row 3 and the PRO offer at row 4.
        assertEquals(5, rows.getCount());
        assertEquals("sol", rows.getItem(0));
        assertEquals("el", rows.getItem(1));
        assertEquals(activity.getString(R.string.max_words_free_version), rows.getItem(3));
        assertEquals(activity.getString(R.string.get_PRO_version), rows.getItem(4));
        // Tapping the PRO row brings the pro_features message.
        shadowOf(latestAlert()).clickOnItem(4);
        assertEquals(activity.getString(R.string.pro_features), shadowOf(latestAlert()).getMessage());
    }

    /** A few frames of a silent MP3. */
    private static File tinyMp3() throws IOException {
        File file = File.createTempFile("song", ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four silent frames give mp3agic a readable MP3 to tag.
            TestSupport.writeSilentMp3(out, 4);
        }
        return file;
    }

    private static AlertDialog clickSave(LyricsDisplayActivity activity) {
        // The dialog shown before the click is kept so the wait can tell when a new one appears;
        // progress dialogs shown while saving are skipped, so the result dialog is returned.
        AlertDialog before = latestAlert();
        activity.findViewById(R.id.save).performClick();
        TestSupport.waitFor("save result", () -> latestAlert() != before && !(latestAlert() instanceof ProgressDialog));
        return latestAlert();
    }

    @Test
    public void saveToTagThenEditIsProOnlyAndSearchAgainClearsTag() throws IOException {
        String path = tinyMp3().getPath();
        LyricsDisplayActivity activity = open(path);
        AlertDialog saved = clickSave(activity);
        assertEquals(activity.getString(R.string.lyrics_saved), shadowOf(saved).getTitle());
        // The tag holds the lyrics with a newline added at the end.
        assertEquals(LYRICS + "\n", Mp3TagManager.getLyricsTag(path));

        // A second save on a file whose tag already has lyrics opens the edit dialog instead of
        // saving.
        AlertDialog edit = clickSave(activity);
        assertEquals(activity.getString(R.string.edit_the_lyrics), shadowOf(edit).getTitle());
        Button save = edit.getButton(DialogInterface.BUTTON_POSITIVE);
        // In the free version the positive button is marked PRO only, and pressing it just shows
        // onlyForProVersion and leaves the tag unchanged.
        assertEquals("Save\n(PRO only)", save.getText().toString());
        press(save);
        assertEquals(activity.getString(R.string.onlyForProVersion), shadowOf(latestAlert()).getMessage());
        assertEquals(LYRICS + "\n", Mp3TagManager.getLyricsTag(path));

        // The neutral button empties the tag and returns to the song list.
        press(clickSave(activity).getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("", Mp3TagManager.getLyricsTag(path));
        TestSupport.follow(activity, LyricsSongListActivity.class);
    }

    @Test
    public void savingIntoAFileThatIsNotMp3GivesCode4() throws IOException {
        // shorter than mp3agic's smallest readable file
        File text = File.createTempFile("notes", ".mp3");
        try (FileOutputStream out = new FileOutputStream(text)) {
            // Plain UTF-8 text, which mp3agic cannot read as an MP3.
            out.write(LYRICS.getBytes("UTF-8"));
        }
        LyricsDisplayActivity activity = open(text.getPath());
        // The failed save reports code 4 as this message.
        assertEquals("Your file is not MP3", shadowOf(clickSave(activity)).getMessage());
        // Code 4 leaves the lyrics unsaved, so the button tries the save again instead of editing.
        assertEquals("Your file is not MP3", shadowOf(clickSave(activity)).getMessage());
    }
}
