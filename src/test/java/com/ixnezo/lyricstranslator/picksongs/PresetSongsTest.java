/*
 * Drives the preset-songs tab of PickSongsTabsActivity under Robolectric: tapping a preset, every
 * link provider failing, going offline, an empty list and a long-press edit. Each test builds its
 * own activity with picker(), reaches the preset ListView with list(), clicks rows with tap() and
 * reads the newest alert with alertMessage(). MyApplication.presetSongs is static, so it is
 * emptied before each test, and the activity is then expected to supply the presets itself, with
 * "De colores" on the first row.
 */
package com.ixnezo.lyricstranslator.picksongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixnezo.lyricstranslator.LyricsDisplayStreamingActivity;
import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.TestSupport;
import com.ixnezo.lyricstranslator.models.SongData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PresetSongsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshPresets() {
        MyApplication.presetSongs = new ArrayList<SongData>();
    }

    /**
     * setup() runs create, start, resume and visible, so the list and its adapter exist before a
     * test reads them.
     */
    private PickSongsTabsActivity picker() {
        return Robolectric.buildActivity(PickSongsTabsActivity.class,
                new Intent(app, PickSongsTabsActivity.class)).setup().get();
    }

    private static ListView list(PickSongsTabsActivity picker) {
        return (ListView) picker.findViewById(R.id.list_preset_songs);
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter with no view to reuse;
     * the position also serves as the row id.
     */
    private static void tap(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /**
     * Null when no AlertDialog was shown since the last reset, so a missing alert fails the
     * equality check instead of throwing.
     */
    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void presetTapOpensStreamingDisplayWithLyricsAndResolvedLink() {
        PickSongsTabsActivity picker = picker();
        ListView list = list(picker);
        assertEquals("De colores", list.getItemAtPosition(0).toString());
        // Tap work sent to AsyncTask waits in this executor until runAll(), so the first tap's
        // dialog can be cancelled before its background work finishes.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // a tap whose loading dialog the user cancels opens nothing
        tap(list, 1);
        ShadowDialog.getLatestDialog().cancel();
        // Idling before and after runAll() delivers the cancel first and the finished work
        // afterwards, and that late result must start nothing.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(picker).getNextStartedActivity());

        // This tap goes through the same paused executor, so its work also runs only at runAll().
        tap(list, 0);
        background.runAll();
        TestSupport.waitFor("the streaming display", () -> shadowOf(picker).peekNextStartedActivity() != null);

        LyricsDisplayStreamingActivity display = TestSupport.follow(picker, LyricsDisplayStreamingActivity.class);
        String lyrics = ((TextView) display.findViewById(R.id.lyricsBox)).getText().toString();
        assertTrue(lyrics, lyrics.startsWith("De colores, de colores se visten los campos"));
        VideoView video = (VideoView) display.findViewById(R.id.videoView);
        // itag 36 is the link each provider in StreamingProvidersTest returns for a 240p request.
        assertEquals("http://r1---sn-stub.googlevideo.com/videoplayback?id=dEcOl0rEs01&itag=36&mime=video/3gpp",
                shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void everyProviderFailingGivesTheServicesAlert() throws Exception {
        // Port 0 lets the system pick a free port, and closing the socket at once leaves a port
        // nothing listens on.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
        // With both proxy ports pointing there, every request sent through the proxy is refused,
        // so every provider fails.
        System.setProperty("http.proxyPort", String.valueOf(closed));
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            PickSongsTabsActivity picker = picker();
            tap(list(picker), 1);
            TestSupport.waitFor("the services alert",
                    () -> "Sorry, there are problems with the services".equals(alertMessage()));
            assertNull(shadowOf(picker).getNextStartedActivity());
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    @Test
    public void offlineGivesNoConnectionOnOpeningAndOnTap() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        PickSongsTabsActivity picker = picker();
        // Set only after the first picker is built, so that picker opens online and only its tap
        // meets the disconnected network.
        shadowOf(cm).setActiveNetworkInfo(offline);
        tap(list(picker), 0);
        assertEquals("No connection", alertMessage());

        // Clears the recorded dialog, so the next check passes only on an alert shown by the
        // second picker.
        ShadowAlertDialog.reset();
        // A picker opened while offline is expected to leave its list without an adapter.
        assertNull(list(picker()).getAdapter());
        assertEquals("No connection", alertMessage());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void noPresetsGiveNothingFoundRow() {
        PickSongsPresetFragTab tab = (PickSongsPresetFragTab) picker().getFragmentManager().findFragmentById(R.id.tabContainer);
        // An empty song list gives one placeholder row, not an empty adapter.
        ArrayAdapter<SongData> adapter = tab.getAdapter(new ArrayList<SongData>());
        assertEquals(1, adapter.getCount());
        assertEquals("Nothing found", adapter.getItem(0).toString());
        assertEquals("", adapter.getItem(0).getVideoId());
    }

    @Test
    public void longPressEditsPresetAndSaveReplacesIt() {
        ListView list = list(picker());
        // Calls the listener directly with no row view, position 0 and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Edit Preset", shadowOf(dialog).getTitle().toString());
        // The dialog's view holds the title field at child 0 and the video id field at child 1;
        // the padded title set below checks that saving trims it.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        assertEquals("dEcOl0rEs01", ((EditText) fields.getChildAt(1)).getText().toString());
        ((EditText) fields.getChildAt(0)).setText(" De colores (coro) ");

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving replaces rather than adds: there are still three presets, the edited one is last
        // and the first is untouched.
        assertEquals(3, MyApplication.presetSongs.size());
        SongData edited = MyApplication.presetSongs.get(2);
        assertEquals("De colores (coro)", edited.getTitle());
        assertEquals("dEcOl0rEs01", edited.getVideoId());
        assertEquals("Las mañanitas", MyApplication.presetSongs.get(0).getTitle());
        assertFalse(dialog.isShowing());
    }
}
