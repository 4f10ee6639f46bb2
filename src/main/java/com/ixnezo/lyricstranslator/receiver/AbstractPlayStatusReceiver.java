/*
 * Base for receivers of an outside music player's broadcasts. onReceive clears its state, lets the
 * subclass's parseIntent read the action and extras and report through setState and setTrack, then
 * acts on the report. A resumed track is stored in NowPlaying and offered in a notification that
 * opens LyricsSongListActivity with the title, artist and album as extras. A pause clears
 * NowPlaying, and anything else, a resume without a track included, changes nothing.
 */
package com.ixnezo.lyricstranslator.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.lyricstranslator.LyricsSongListActivity;
import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;

/**
 * Turns an outside player's broadcasts into the now-playing track: a playing track is offered in
 * notification 17777, which opens the song list for it; a pause forgets it.
 */
public abstract class AbstractPlayStatusReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "now_playing";

	/**
	 * Set only by the subclass during parseIntent; null means no state was reported for this
	 * broadcast.
	 */
	private Track.State state;
	private Track track;

	@Override
	public void onReceive(Context context, Intent intent) {
		// each broadcast is judged on its own, as a new receiver would
		state = null;
		track = null;
		// Intent.getExtras returns null when the broadcast carries no extras, so parseIntent must
		// accept a null bundle.
		parseIntent(context, intent.getAction(), intent.getExtras());

		NowPlaying np = new NowPlaying();
		// Both are required because notifyTrack reads the track's fields; a resume reported
		// without a track is ignored.
		if (state == Track.State.RESUME && track != null) {
			np.setTrack(track);
			notifyTrack(context);
		} else if (state == Track.State.PAUSE) {
			np.clearTrack();
		}
	}

	/**
	 * Called once per broadcast, before the state is acted on; an implementation reports through
	 * setState and setTrack and may leave either unset.
	 */
	protected abstract void parseIntent(Context context, String action, Bundle bundle);

	protected void setState(Track.State state) {
		this.state = state;
	}

	protected void setTrack(Track track) {
		this.track = track;
	}

	private void notifyTrack(Context context) {
		Intent intent = new Intent(context, LyricsSongListActivity.class);
		// The song list's search fields are filled from these three keys.
		intent.putExtra("Track.title", track.getTitle());
		intent.putExtra("Track.artist", track.getArtist());
		intent.putExtra("Track.album", track.getAlbum());
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and replaces its extras
		// with the newest track's, so the notification always opens the latest song;
		// FLAG_IMMUTABLE stops the receiving side from changing the intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists does not make a second one, so this can run for
		// every track; the channel must exist before notify is called.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				context.getString(R.string.now_playing_channel), NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(track.toString())
				.setContentText(context.getString(R.string.now_playing_lyrics))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		// A fixed id means each new track replaces the last notification instead of adding one;
		// setAutoCancel removes it once it is tapped.
		manager.notify(17777, notification);
	}
}
