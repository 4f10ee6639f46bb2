/*
 * Turns Spotify broadcasts into the play state and current track held by the base receiver. A
 * playback-state broadcast that reports not playing cancels notification 17777 and clears the
 * track as a pause. A metadata broadcast builds a Track from artist, track and album. It then
 * resumes with that track only if its id differs from the last id stored in default shared
 * preferences, and otherwise pauses.
 */
package com.ixnezo.lyricstranslator.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;

public class SpotifyMusicReceiver extends AbstractPlayStatusReceiver {

	public static final String ACTION_SPOTIFY_METACHANGED = "com.spotify.music.metadatachanged";
	public static final String ACTION_SPOTIFY_PLAYSTATECHANGED = "com.spotify.music.playbackstatechanged";
	public static final String ACTION_SPOTIFY_STOP = "com.spotify.music.playbackcomplete";

	@Override
	protected void parseIntent(Context context, String action, Bundle bundle) {

		if (ACTION_SPOTIFY_PLAYSTATECHANGED.equals(action)) {

			// Bundle.getBoolean returns false when the "playing" key is absent, so such a
			// broadcast also pauses; a true value leaves the state untouched.
			if (!bundle.getBoolean("playing")) {
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(17777);
				setState(Track.State.PAUSE);
				setTrack(null);
			}
		} else if (ACTION_SPOTIFY_METACHANGED.equals(action)) {

			// The fourth Track argument stays null here.
			Track track = new Track(bundle.getString("artist"),
					bundle.getString("track"),
					bundle.getString("album"), null);
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The stored id lives in preferences, so it survives restarts and a repeated id after
			// a restart still pauses.
			String spotifyTestId = preferences.getString("spotifyTestId", "");
			
			// a missing or already seen id is treated as a pause
			if (bundle.getString("id")==null || spotifyTestId.equals(bundle.getString("id"))){
				setState(Track.State.PAUSE);
				setTrack(null);

			} else {
				setTrack(track);
				setState(Track.State.RESUME);

				// save last id
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("spotifyTestId",bundle.getString("id"));
				// commit writes synchronously, so the new id is stored before this method returns.
				edit.commit();
			}

			// Set on every metadata broadcast, whether it paused or resumed.
			MyApplication.hidePlayerControlsBecauseSpotify = true;

		}
	}
}
