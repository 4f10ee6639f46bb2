/*
 * Robolectric tests that drive the song list activity end to end. Each test builds the activity
 * from an intent, then waits through TestSupport until the search worker fills the list or shows
 * an error view, and reads the rows through the adapter. Picking a row or pressing the custom
 * search button starts a new activity; the test peeks at its intent and then opens it with
 * TestSupport.follow. MyApplication and NowPlaying keep static state that every test shares, so
 * setUp resets it before each run.
 */
package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

/** Search, pick, search again and the no-lyrics views of the song list. */
@RunWith(RobolectricTestRunner.class)
public class LyricsSongListActivityTest {

    private Application app;

    /**
     * Runs before every test. Without it, the statics it clears would carry an earlier test's
     * streaming track or refresh flag into the next launch. clearTrack leaves no playing track,
     * which the no-song case in the last test needs.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MyApplication.firstRefresh = false;
        MyApplication.lastStreamingTitle = "";
        MyApplication.lastStreamingArtist = "";
        new NowPlaying().clearTrack();
    }

    /** As searchAgainLyrics and the launches for a playing track carry the track. */
    private LyricsSongListActivity open(String artist, String title) {
        // Builds the intent with the same extra keys the app uses for a playing track, so the
        // activity searches for that artist and title.
        return open(new Intent(app, LyricsSongListActivity.class)
                .putExtra("Track.title", title).putExtra("Track.artist", artist));
    }

    private LyricsSongListActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, which starts its search
        // before the test begins waiting on the result.
        return Robolectric.buildActivity(LyricsSongListActivity.class, intent).setup().get();
    }

    private static ListView results(LyricsSongListActivity activity) {
        ListView list = activity.findViewById(R.id.listSongs);
        // The search runs off the main thread. A non-empty adapter, not merely a set one, is what
        // proves results arrived; an empty result never passes and times out after 20 seconds.
        TestSupport.waitFor("results", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static String row(ListView list, int position, int textId) {
        // Passing null as the convertView makes the adapter inflate a fresh row, so the text read
        // is exactly what the adapter binds for that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static String pick(LyricsSongListActivity activity, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // Peeks instead of taking the intent, so it stays queued for follow, which takes it and
        // opens the display activity.
        TestSupport.waitFor("display", () -> shadowOf(activity).peekNextStartedActivity() != null);
        LyricsDisplayActivity display = TestSupport.follow(activity, LyricsDisplayActivity.class);
        return ((TextView) display.findViewById(R.id.lyricsBox)).getText().toString();
    }

    @Test
    public void songOnlyOnAzlyricsIsFoundAfterTheWikiaProvidersFailAndPickShowsItsLyrics() {
        SongData song = new SongData();
        song.setTitle("La cucaracha");
        song.setArtist("Coro del Pueblo");
        song.setSourceType(SongDataTypeEnum.MP3);
        // A SongData extra with an MP3 source type sends the activity down the song path instead
        // of the Track extras.
        LyricsSongListActivity activity = open(new Intent(app, LyricsSongListActivity.class).putExtra("songData", song));

        ListView list = results(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("La cucaracha", row(list, 0, android.R.id.text1));
        // The expected artist is upper case with the spaces removed, which is how the row binds
        // the artist for this result.
        assertEquals("CORODELPUEBLO", row(list, 0, android.R.id.text2));
        // The link list in NowPlaying lines up with the rows, so entry 0 is the link that a click
        // on row 0 fetches.
        assertTrue(NowPlaying.listOfLyricsLinksToSelect.get(0).startsWith("http://www.azlyrics.com/lyrics/"));

        String lyrics = pick(activity, list, 0);
        // The display text starts with the header the AZLyrics fetch builds: the artist line, then
        // the title line.
        assertTrue(lyrics, lyrics.startsWith("- CORO DEL PUEBLO -\n- La cucaracha -"));
        assertTrue(lyrics, lyrics.contains("ya no puede caminar"));

        // search again from a song that came as songData searches the typed words
        ((EditText) activity.findViewById(R.id.editTextTitle)).setText("Arroz con leche");
        ((EditText) activity.findViewById(R.id.editTextArtist)).setText("Cancionero Popular");
        activity.findViewById(R.id.customSearch).performClick();
        // The custom search starts a fresh list activity whose intent carries the typed title and
        // artist.
        LyricsSongListActivity again = TestSupport.follow(activity, LyricsSongListActivity.class);
        assertEquals("Arroz con leche", row(results(again), 0, android.R.id.text1));
    }

    @Test
    public void searchAgainFromALocalSongUsesTheTypedWordsWhichOnlyTheWikiFullTextSearchFinds() {
        // as MusicService opens it for a local song
        LyricsSongListActivity activity = open(new Intent(app, LyricsSongListActivity.class)
                .putExtra("Track.title", "Arroz con leche").putExtra("Track.artist", "Cancionero Popular")
                .putExtra("Track.path", "/sdcard/Music/arroz.mp3"));
        // This screen was opened with all three Track extras, including the file path.
        ListView list = results(activity);
        assertEquals("Arroz con leche", row(list, 0, android.R.id.text1));
        assertEquals("Cancionero Popular", row(list, 0, android.R.id.text2));

        ((EditText) activity.findViewById(R.id.editTextTitle)).setText("gallina");
        ((EditText) activity.findViewById(R.id.editTextArtist)).setText("Cancionero");
        activity.findViewById(R.id.customSearch).performClick();
        // The custom search finishes the current screen rather than stacking a second list on top
        // of it.
        assertTrue(activity.isFinishing());
        LyricsSongListActivity again = TestSupport.follow(activity, LyricsSongListActivity.class);
        assertEquals("gallina", ((EditText) again.findViewById(R.id.editTextTitle)).getText().toString());
        // The path extra is handed on to the new screen, so the second search stays tied to the
        // same local file.
        assertEquals("/sdcard/Music/arroz.mp3", again.getIntent().getStringExtra("Track.path"));

        list = results(again);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Los pollitos dicen", row(list, 0, android.R.id.text1));
        assertEquals("Cancionero Popular", row(list, 0, android.R.id.text2));
        // (?s) lets .* cross line breaks, and the \\s* around the newline allows stray spaces at
        // the ends of the fetched lines.
        assertTrue(pick(again, list, 0).matches("(?s).*pío, pío, pío\\s*\n\\s*cuando tienen hambre.*"));
    }

    private static void waitShown(LyricsSongListActivity activity, int id) {
        View view = activity.findViewById(id);
        // Waits for VISIBLE because the error views start hidden and the worker shows them only
        // after its search ends.
        TestSupport.waitFor("view " + id, () -> view.getVisibility() == View.VISIBLE);
    }

    @Test
    public void noLyricsShowNotFoundConnectionErrorOrNoSongPlaying() throws Exception {
        // Keeps the controller so the test can later take the activity through pause, stop and
        // destroy.
        ActivityController<LyricsSongListActivity> controller = Robolectric.buildActivity(LyricsSongListActivity.class,
                new Intent(app, LyricsSongListActivity.class).putExtra("Track.title", "Cancion que no existe")
                        .putExtra("Track.artist", "Nadie")).setup();
        LyricsSongListActivity notFound = controller.get();
        waitShown(notFound, R.id.notFoundError);
        assertEquals(View.GONE, notFound.findViewById(R.id.connectionError).getVisibility());
        assertEquals(View.GONE, notFound.findViewById(R.id.noSongPlayingError).getVisibility());
        // leaving the screen ends its search thread
        Thread search = ((Looper) ReflectionHelpers.getField(notFound, "myLooper")).getThread();
        controller.pause().stop().destroy();
        // join waits at most five seconds; isAlive then shows whether destroy ended the thread in
        // that time.
        search.join(5000);
        assertFalse(search.isAlive());

        // An intent with no extras, while NowPlaying holds no track, gives the no-song-playing
        // views.
        LyricsSongListActivity noSong = open(new Intent(app, LyricsSongListActivity.class));
        waitShown(noSong, R.id.noSongPlayingError);
        assertEquals(View.VISIBLE, noSong.findViewById(R.id.noSongPlayingCheckError).getVisibility());
        assertEquals(View.GONE, noSong.findViewById(R.id.notFoundError).getVisibility());

        // Leaves the app's connectivity check with no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String port = System.getProperty("http.proxyPort");
        // ServerSocket(0) binds a free port. Closing it at once leaves nothing listening there, so
        // HTTP requests sent through a proxy on that port are refused, which this case relies on.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            LyricsSongListActivity offline = open("Cancionero Popular", "Arroz con leche");
            waitShown(offline, R.id.connectionError);
            assertEquals(View.VISIBLE, offline.findViewById(R.id.connectionErrorBtm).getVisibility());
            assertEquals(View.GONE, offline.findViewById(R.id.notFoundError).getVisibility());
        } finally {
            // Restores the proxy port in finally, so later tests use the earlier proxy setting
            // even if an assertion failed.
            System.setProperty("http.proxyPort", port);
        }
    }
}
