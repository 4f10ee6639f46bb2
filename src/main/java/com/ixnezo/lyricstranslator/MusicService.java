/*
 * Plays local audio from the media store using one MediaPlayer, which onCreate creates and
 * onDestroy releases. A screen binds, gets the service through MusicBinder, may replace the list
 * with setList, picks an index with setSong and then calls playSong. Preparation is asynchronous:
 * onPrepared starts playback and opens LyricsSongListActivity with the track's title, artist, file
 * path and tagged lyrics. When a track ends, onCompletion moves to the next one and wraps past the
 * end, so the list plays in a loop until paused.
 */
package com.ixnezo.lyricstranslator;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Mp3TagManager;
import com.ixnezo.lyricstranslator.models.Song;

import java.util.ArrayList;

/**
 * Plays the local songs of MyApplication.songList, bound by the screens that show the player
 * controls and started so that the music outlives them. Each song that starts opens the lyrics
 * flow for it.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	private final IBinder musicBind = new MusicBinder();
	private MediaPlayer player;
	/**
	 * The list starts as the shared MyApplication.songList object held at construction; only
	 * setList swaps it for another list.
	 */
	private ArrayList<Song> songs = MyApplication.songList;
	private int songPosn = 0;

	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		// The partial wake lock keeps the CPU running while the screen is off, so playback goes on
		// when the device sleeps.
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	@Override
	public void onDestroy() {
		player.release();
		super.onDestroy();
	}

	public void setList(ArrayList<Song> theSongs) {
		songs = theSongs;
	}

	public void setSong(int songIndex) {
		songPosn = songIndex;
	}

	public void playSong() {
		// reset returns the player to its idle state, which setDataSource needs after an earlier
		// song was prepared or played.
		player.reset();
		Uri trackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				songs.get(songPosn).getID());
		try {
			player.setDataSource(getApplicationContext(), trackUri);
			// prepareAsync returns at once and playback begins in onPrepared; if the source cannot
			// be set, the error is printed and nothing plays.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Song song = songs.get(songPosn);
		String path = null;
		// Looks up the file path in the DATA column; when no row is found, path stays null, and
		// getLyricsTag then returns "" from its catch.
		Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getID()),
				new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) path = cursor.getString(0);
		if (cursor != null) cursor.close();

		// With lyrics in the tag the song list goes straight on to the display.
		Intent intent = new Intent(this, LyricsSongListActivity.class);
		// NEW_TASK is required because a Service is not an activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Track.title", song.getTitle());
		intent.putExtra("Track.artist", song.getArtist());
		intent.putExtra("Track.path", path);
		intent.putExtra("Track.lyrics", Mp3TagManager.getLyricsTag(path));
		startActivity(intent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playNext();
	}

	public boolean isPng() {
		return player.isPlaying();
	}

	public void pausePlayer() {
		player.pause();
	}

	public void go() {
		player.start();
	}

	public int getPosn() {
		return player.getCurrentPosition();
	}

	public int getDur() {
		return player.getDuration();
	}

	public void seek(int posn) {
		player.seekTo(posn);
	}

	public void playPrev() {
		songPosn--;
		// Going back from the first song wraps to the last one: in a list of five songs, position
		// 0 becomes 4.
		if (songPosn < 0) songPosn = songs.size() - 1;
		playSong();
	}

	public void playNext() {
		songPosn++;
		// Going forward from the last song wraps to the first one: in a list of five songs,
		// position 4 becomes 5 and then 0.
		if (songPosn >= songs.size()) songPosn = 0;
		playSong();
	}
}
