/*
 * Builds a small music library for Robolectric: five silent MP3s in two folders, with ID3v2.4
 * titles and artists, one of them also holding lyrics. install writes the files, points
 * devicestub.MediaStoreStandIn at the folder and registers it under the media authority. It then
 * queries the store and gives ShadowMediaPlayer each song's duration keyed by its content URI, so
 * players opened on those URIs can prepare and report a length. The durations come from mp3agic
 * reading each file, and mp3 hands them to install through the lengths map, keyed by absolute
 * path.
 */
package com.ixnezo.lyricstranslator;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** The device's music for the tests and the start: two folders of small MP3s in the media store stand-in. */
public final class LocalMusicFixture {

    /**
     * Only the prisionero file carries these lyrics in its tag.
     */
    static final String PRISIONERO_LYRICS = "Que por mayo era, por mayo,\ncuando hace la calor";

    private LocalMusicFixture() {}

    /** Makes the MP3s under dir/Music, registers the media store over them and tells the player their lengths. */
    static File install(File dir) throws Exception {
        File music = new File(dir, "Music");
        // Absolute path to length in milliseconds, filled by mp3 and read back when the store's
        // rows are matched to files by their DATA column.
        Map<String, Integer> lengths = new HashMap<>();
        mp3(music, "Canciones/de_colores.mp3", "De colores", "Tradicional", null, 20, lengths);
        mp3(music, "Canciones/la_llorona.mp3", "La Llorona", "Tradicional", null, 30, lengths);
        mp3(music, "Canciones/las_mananitas.mp3", "Las mañanitas", "Tradicional", null, 25, lengths);
        mp3(music, "Romances/abenamar.mp3", "Romance de Abenámar", "Anónimo", null, 20, lengths);
        // The frame counts differ from file to file, so the songs have different lengths.
        mp3(music, "Romances/prisionero.mp3", "Romance del prisionero", "Anónimo", PRISIONERO_LYRICS, 35, lengths);

        // The folder is handed over before the provider is registered under the media authority.
        devicestub.MediaStoreStandIn.musicDir = music;
        Robolectric.setupContentProvider(devicestub.MediaStoreStandIn.class, "media");

        Context context = RuntimeEnvironment.getApplication();
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA }, null, null, null)) {
            while (c.moveToNext()) {
                // Each row's player source is the content URI built from its _ID, the same form
                // the app plays; the length is looked up by DATA, so DATA must hold the exact
                // absolute path used as the key, or get returns null and unboxing it throws.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0))),
                        new ShadowMediaPlayer.MediaInfo(lengths.get(c.getString(1)), 0));
            }
        }
        return music;
    }

    /** frames MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, silent) behind an ID3v2 tag. */
    private static void mp3(File music, String name, String title, String artist, String lyrics, int frames,
            Map<String, Integer> lengths) throws Exception {
        File file = new File(music, name);
        file.getParentFile().mkdirs();
        // The frames go to a separate .raw file first because Mp3File.save refuses to write over
        // the file it was read from.
        File raw = new File(file.getPath() + ".raw");
        try (OutputStream out = new FileOutputStream(raw)) {
            TestSupport.writeSilentMp3(out, frames);
        }
        // Mp3File scans the frames on opening; that scan gives the length stored below.
        Mp3File mp3 = new Mp3File(raw);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        // The other files get no lyrics frame at all.
        if (lyrics != null) tag.setLyrics(lyrics);
        mp3.setId3v2Tag(tag);
        mp3.save(file.getPath());
        // The raw copy is no longer needed once the tagged file is saved; the length is taken from
        // the Mp3File object, not from the deleted file.
        raw.delete();
        // For example, 20 frames of 1152 samples at 44.1 kHz play for about 0.52 s, stored as
        // roughly 520 ms.
        lengths.put(file.getAbsolutePath(), (int) mp3.getLengthInMilliseconds());
    }
}
