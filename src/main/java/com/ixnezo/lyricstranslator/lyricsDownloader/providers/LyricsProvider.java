/*
 * Base for lyrics sources. A subclass supplies getSource and a loadLyrics that must store the
 * given handler in mHandler before calling doLoad or doFail, because report sends through
 * mHandler. The receiver gets the provider as obj and calls getLyrics on it.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.providers;

import android.os.Handler;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;

/**
 * A lyrics source. loadLyrics reports through mHandler: what 0 (doLoad) or 1 (doFail), the
 * provider as obj, once per call however often a subclass reports. The handler reads mLyrics when
 * it handles the message, since some providers assign it after doLoad.
 */
public abstract class LyricsProvider {

	protected Track mTrack;
	protected Handler mHandler;
	protected String mLyrics;
	/**
	 * mReported is never reset, so each provider object sends one message in its whole lifetime; a
	 * new search needs a new provider.
	 */
	private boolean mReported = false;

	public LyricsProvider(Track track) {
		mTrack = track;
	}

	public abstract String getSource();

	public abstract void loadLyrics(Handler _handler);

	public String getLyrics() {
		return mLyrics;
	}

	protected void doLoad() {
		report(0);
	}

	protected void doFail() {
		report(1);
	}

	/**
	 * Synchronized so that a success and a failure reported from two threads at once still give
	 * only one message.
	 */
	private synchronized void report(int what) {
		if (!mReported) {
			mReported = true;
			mHandler.obtainMessage(what, this).sendToTarget();
		}
	}

	/**
	 * The search words for the site named by source: "artist title", either may be missing.
	 */
	protected String prepareArtistAndTitle(Track track, String source) {
		String artist = track.getArtist() == null ? "" : track.getArtist();
		String title = track.getTitle() == null ? "" : track.getTitle();
		// Missing parts become "" and trim removes the leftover space. An artist of null with the
		// title "Hello" gives "Hello"; when both are null the result is "".
		return (artist + " " + title).trim();
	}
}
