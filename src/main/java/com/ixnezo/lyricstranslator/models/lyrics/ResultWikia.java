/*
 * Gson target for one search result. With @Expose on each field, a parser limited to exposed
 * fields fills the name, the nested artist and the lyrics link.
 */
package com.ixnezo.lyricstranslator.models.lyrics;

import com.google.gson.annotations.Expose;

/**
 * One song of a searchSong answer: its title, its artist and the link to its lyrics page.
 */
public class ResultWikia {

	@Expose
	private String name;
	@Expose
	private ArtistWikia artist;
	@Expose
	private String lyrics;

	public String getName() {
		return name;
	}

	public ArtistWikia getArtist() {
		return artist;
	}

	public String getLyrics() {
		return lyrics;
	}
}
