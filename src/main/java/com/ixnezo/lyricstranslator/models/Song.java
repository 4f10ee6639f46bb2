/*
 * Immutable record of one media-store track. MusicService appends its id to the external audio
 * content URI, both to play it and to find its file path.
 */
package com.ixnezo.lyricstranslator.models;

/**
 * A local audio file as the media store lists it.
 */
public class Song {
	private long id;
	private String title;
	private String artist;

	public Song(long songID, String songTitle, String songArtist) {
		id = songID;
		title = songTitle;
		artist = songArtist;
	}

	public long getID() { return id; }
	public String getTitle() { return title; }
	public String getArtist() { return artist; }
}
