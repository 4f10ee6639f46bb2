/*
 * Static state shared by the lyrics search and the screens. The direct-link flags decide which
 * provider LyricViewer builds. The three lists must grow and shrink together so that position i in
 * each describes the same result. The track is static as well, so every NowPlaying instance sees
 * the same one.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.utils;

import java.util.ArrayList;

/**
 * The track an outside player is playing, and the results of the last lyrics search: three lists
 * kept index by index (name, artist, link).
 */
public class NowPlaying {

	public static ArrayList<String> listOfLyricsNameToSelect = new ArrayList<String>();
	public static ArrayList<String> listOfLyricsArtistToSelect = new ArrayList<String>();
	public static ArrayList<String> listOfLyricsLinksToSelect = new ArrayList<String>();

	public static String lyricsDirectLink = null;
	public static boolean searchWithAZLyricsDirectLink = false;
	public static boolean searchWithLyricsWikiaDirectLink = false;

	/** True while one of the app's screens is in the foreground. */
	public static boolean isLyTransInUse = false;

	private static Track track = null;

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track newTrack) {
		track = newTrack;
	}

	public void clearTrack() {
		track = null;
	}
}
