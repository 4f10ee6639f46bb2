/*
 * Runs a chain of lyrics providers one at a time and turns their results into a single message to
 * the caller. fillLyrics picks the chain from NowPlaying's flags and starts the first provider.
 * Each reply arrives at a new ProviderHandler: a success forwards the lyrics, a failure moves
 * current on and starts the next provider. The caller's handler must be set before any
 * ProviderHandler is built, because ProviderHandler takes its looper.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.lyricsDownloader.providers.AZLyricsDirectLinkProvider;
import com.ixnezo.lyricstranslator.lyricsDownloader.providers.AZLyricsListProvider;
import com.ixnezo.lyricstranslator.lyricsDownloader.providers.ExtremeLyricsWikiaListProvider;
import com.ixnezo.lyricstranslator.lyricsDownloader.providers.LyricsProvider;
import com.ixnezo.lyricstranslator.lyricsDownloader.providers.LyricsWikiaDirectLinkProvider;
import com.ixnezo.lyricstranslator.lyricsDownloader.providers.LyricsWikiaListProvider;

/**
 * Finds lyrics for a track. With a direct-link flag of NowPlaying set, that site's provider
 * fetches NowPlaying.lyricsDirectLink and the handler gets what 0 with the lyrics as obj.
 * Otherwise the list providers run in turn until one fills NowPlaying's lists (what 0). When none
 * does, the handler gets 3 when offline, else 2. Providers run on the looper of the given handler.
 */
public class LyricViewer {

	private Track track;
	private Context context;
	private Handler resultHandler;
	private LyricsProvider[] providers;
	/**
	 * Position of the provider now running. It is set to 0 only when the object is created and
	 * after that only grows.
	 */
	private int current = 0;

	public LyricViewer(String title, String artist, String album, String year, Context context) {
		this.track = new Track(artist, title, album, year);
		this.context = context;
	}

	public void fillLyrics(Handler handler) {
		resultHandler = handler;
		// The AZLyrics flag is checked first, so when both direct-link flags are set only AZLyrics
		// is tried.
		if (NowPlaying.searchWithAZLyricsDirectLink) {
			providers = new LyricsProvider[] { new AZLyricsDirectLinkProvider(track) };
		} else if (NowPlaying.searchWithLyricsWikiaDirectLink) {
			providers = new LyricsProvider[] { new LyricsWikiaDirectLinkProvider(track) };
		} else {
			providers = new LyricsProvider[] { new ExtremeLyricsWikiaListProvider(track),
					new LyricsWikiaListProvider(track), new AZLyricsListProvider(track) };
		}
		// Each provider gets its own handler instance.
		providers[0].loadLyrics(new ProviderHandler());
	}

	private class ProviderHandler extends Handler {

		ProviderHandler() {
			// Uses the caller's looper, so handleMessage runs on the same thread as the caller's
			// handler, for example the UI thread.
			super(resultHandler.getLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				resultHandler.obtainMessage(0, ((LyricsProvider) msg.obj).getLyrics()).sendToTarget();
			} else if (++current < providers.length) {
				providers[current].loadLyrics(new ProviderHandler());
			} else {
				resultHandler.sendEmptyMessage(MyApplication.isOnline(context) ? 2 : 3);
			}
		}
	}
}
