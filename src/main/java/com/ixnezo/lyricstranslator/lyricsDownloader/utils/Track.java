/*
 * Holds the details of one song. The shorter constructors chain into the longest one and leave
 * path, lyrics and videoId null when they are not given. Only artist and title can change after
 * construction.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.utils;

/**
 * A song whose lyrics are searched: from an outside player, a local file or a streaming video.
 */
public class Track {

	public enum State {
		PAUSE, RESUME
	}

	private String artist;
	private String title;
	private String album;
	private String year;
	private String path;
	private String lyrics;
	private String videoId;

	public Track(String artist, String title, String album, String year) {
		// Leaves path and lyrics null, and the next constructor in the chain leaves videoId null
		// too.
		this(artist, title, album, year, null, null);
	}

	public Track(String artist, String title, String album, String year, String path, String lyrics) {
		this(artist, title, album, year, path, lyrics, null);
	}

	public Track(String artist, String title, String album, String year, String path, String lyrics, String videoId) {
		this.artist = artist;
		this.title = title;
		this.album = album;
		this.year = year;
		this.path = path;
		this.lyrics = lyrics;
		this.videoId = videoId;
	}

	public String getArtist() { return artist; }
	public void setArtist(String artist) { this.artist = artist; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getAlbum() { return album; }
	public String getYear() { return year; }
	public String getPath() { return path; }
	public String getLyrics() { return lyrics; }
	public String getVideoId() { return videoId; }

	/**
	 * "Title - Artist", or the title alone when there is no artist.
	 */
	@Override
	public String toString() {
		// An empty artist counts as missing: artist "" with the title "Hello" gives "Hello". A
		// null title with the artist "X" gives "null - X", because string concatenation prints
		// null as "null".
		if (artist == null || artist.isEmpty()) {
			return title;
		}
		return title + " - " + artist;
	}
}
