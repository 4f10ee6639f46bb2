/*
 * Robolectric tests of the local-music path. The fixture installs the MP3 library, then the
 * picker's local tab is opened and its folder and file rows are clicked. Each test follows the
 * activities started along the way and checks the captured MediaPlayer shadow: its state, its
 * source URI against MyApplication.songList, and its position. The third test drives the
 * outside-player receiver with broadcasts and reads notification 17777. Static app state changed
 * by a test is reset afterwards.
 */
package com.ixnezo.lyricstranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.picksongs.PickSongsLocalFragTab;
import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    /**
     * A fresh folder for each test, so files copied in, such as Viejos Romances, never reach
     * another test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the create listener to the shadow of the newest MediaPlayer, so after a song change
     * it refers to the new player.
     */
    private ShadowMediaPlayer player;
    private PickSongsTabsActivity picker;

    @Before
    public void device() throws Exception {
        LocalMusicFixture.install(tmp.getRoot());
        MyApplication.firstRefresh = false; // as the app starts
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
    }

    @After
    public void resetAppState() {
        // These statics outlive the activities; resetting them keeps one test's playback mode and
        // song list out of the next.
        MyApplication.internalPlayerMode = false;
        MyApplication.hidePlayerControlsBecauseSpotify = false;
        MyApplication.songList.clear();
    }

    /** The local tab of the song picker, with the folder at folderRow opened. */
    private ListView openFolder(int folderRow, List<String> expectedFolders) {
        // The preset tab is selected on creation, so the local tab is selected here and the looper
        // run before its fragment holds any rows.
        picker = Robolectric.buildActivity(PickSongsTabsActivity.class).setup().get();
        ActionBar bar = picker.getActionBar();
        bar.selectTab(bar.getTabAt(1));
        idle();
        ListView list = ((PickSongsLocalFragTab) picker.getFragmentManager().findFragmentById(R.id.tabContainer)).getListView();
        // Folder rows are listed by name in alphabetical order.
        assertEquals(expectedFolders, rows(list));
        click(list, folderRow);
        return list;
    }

    @Test
    public void folderThenSongPlaysItAndOpensItsLyricsSearchWhoseControlsDriveThePlayer() {
        ListView list = openFolder(0, Arrays.asList("Canciones", "Romances"));
        // Opening a folder replaces the rows with that folder's file names.
        assertEquals(Arrays.asList("de_colores.mp3", "la_llorona.mp3", "las_mananitas.mp3"), rows(list));

        // Clicking a file starts playing it and opens the song list with its tag's title; the
        // clicked file is entry 0 of songList.
        click(list, 0);
        LyricsSongListActivity songList = followPlaying(picker, 0, "De colores");
        assertEquals("Tradicional", ((TextView) songList.findViewById(R.id.editTextArtist)).getText().toString());

        // pauseplay toggles: the first click pauses the player and the second starts it again.
        songList.findViewById(R.id.pauseplay).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        songList.findViewById(R.id.pauseplay).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // next and prev step through the folder's songs in order, and each step starts a new
        // player and opens a new song list.
        songList.findViewById(R.id.next_song).performClick();
        songList = followPlaying(songList, 1, "La Llorona");
        songList.findViewById(R.id.prev_song).performClick();
        songList = followPlaying(songList, 0, "De colores");
        // before the first song comes the last
        songList.findViewById(R.id.prev_song).performClick();
        followPlaying(songList, 2, "Las mañanitas");
    }

    @Test
    public void songWithLyricsInItsTagGoesStraightToTheDisplayWhoseControlsDriveThePlayer() throws Exception {
        // a folder whose name holds the chosen one's is not part of it
        File viejos = new File(tmp.getRoot(), "Music/Viejos Romances");
        viejos.mkdirs();
        // The copy puts a real file in Viejos Romances so that it shows as a third folder row; the
        // check below then proves that opening Romances lists only its own two files, although the
        // other folder's name contains it.
        Files.copy(new File(tmp.getRoot(), "Music/Romances/abenamar.mp3").toPath(), new File(viejos, "cid.mp3").toPath());
        ListView list = openFolder(1, Arrays.asList("Canciones", "Romances", "Viejos Romances"));
        assertEquals(Arrays.asList("abenamar.mp3", "prisionero.mp3"), rows(list));
        // prisionero has lyrics in its tag, so once its song list opens, the display is started
        // without a search.
        click(list, 1);
        LyricsSongListActivity songList = followPlaying(picker, 1, "Romance del prisionero");
        // The display is not started at once, so the test polls until a started activity is
        // queued.
        TestSupport.waitFor("the display", () -> shadowOf(songList).peekNextStartedActivity() != null);
        LyricsDisplayActivity display = TestSupport.follow(songList, LyricsDisplayActivity.class);
        idle();
        assertTrue(((TextView) display.findViewById(R.id.lyricsBox)).getText().toString()
                .startsWith("Que por mayo era, por mayo,"));

        display.findViewById(R.id.pauseplay).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        SeekBar seekbar = display.findViewById(R.id.seekbar);
        // The seek bar's maximum is the duration the fixture registered for this file.
        assertEquals(player.getMediaInfo().duration, seekbar.getMax());
        // fromUser true makes the listener treat the call as a drag to 500 ms, so it seeks the
        // player; idle lets the seek take effect.
        shadowOf(seekbar).getOnSeekBarChangeListener().onProgressChanged(seekbar, 500, true);
        idle();
        // The raw position is the one last set by the seek, not advanced by playing time.
        assertEquals(500, player.getCurrentPositionRaw());
        display.findViewById(R.id.pauseplay).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // musicplayer pauses playback and opens the picker, while the display's own controls go on
        // driving the player.
        display.findViewById(R.id.musicplayer).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        TestSupport.follow(display, PickSongsTabsActivity.class);
        // after the last song comes the first
        display.findViewById(R.id.next_song).performClick();
        followPlaying(display, 0, "Romance de Abenámar");
    }

    @Test
    public void spotifyTrackIsOfferedInANotificationThatOpensItsSearchAndAPauseWithdrawsIt() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The metadata broadcast alone makes the track current and posts the notification; its
        // track id is also what keeps the same track from being offered a second time.
        Intent metadata = new Intent("com.spotify.music.metadatachanged").putExtra("id", "spotify:track:7")
                .putExtra("artist", "Tradicional").putExtra("track", "Cielito lindo").putExtra("album", "Canciones");
        app.sendBroadcast(metadata);
        idle();
        assertEquals("Cielito lindo", new NowPlaying().getTrack().getTitle());
        Notification notification = shadowOf(notifications).getNotification(17777);
        // The notification's saved intent is kept, so the song list can be opened from it after
        // the notification is gone.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        // playing false is a pause: NowPlaying is cleared and the notification removed.
        app.sendBroadcast(new Intent("com.spotify.music.playbackstatechanged").putExtra("playing", false));
        idle();
        assertNull(shadowOf(notifications).getNotification(17777));
        assertNull(new NowPlaying().getTrack());
        // the same track id again is not offered again
        app.sendBroadcast(metadata);
        idle();
        assertNull(shadowOf(notifications).getNotification(17777));

        // Built from the saved intent, the song list fills its search fields from the track's
        // extras.
        LyricsSongListActivity songList = Robolectric.buildActivity(LyricsSongListActivity.class, open).setup().get();
        assertEquals("Cielito lindo", ((TextView) songList.findViewById(R.id.editTextTitle)).getText().toString());
        assertEquals("Tradicional", ((TextView) songList.findViewById(R.id.editTextArtist)).getText().toString());
        // the outside player has no controls here
        assertEquals(View.GONE, songList.findViewById(R.id.pauseplay).getVisibility());
    }

    /** Checks that the player plays song `index` of the list and follows the song list opened for it. */
    private LyricsSongListActivity followPlaying(Activity from, int index, String title) {
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MyApplication.songList.get(index).getID()), player.getSourceUri());
        LyricsSongListActivity songList = TestSupport.follow(from, LyricsSongListActivity.class);
        assertEquals(title, ((TextView) songList.findViewById(R.id.editTextTitle)).getText().toString());
        idle();
        return songList;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each row view is built fresh from the adapter, without a layout pass, and only its text1
        // is read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    private static void click(ListView list, int row) {
        // The adapter's item id is passed so that listeners using the id see what a real tap would
        // give; idle then lets the posted starts and fragment changes run.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        idle();
    }

    private static void idle() {
        // Robolectric keeps posted main-thread tasks queued until the looper is idled, so every
        // step that posts work is followed by this.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
