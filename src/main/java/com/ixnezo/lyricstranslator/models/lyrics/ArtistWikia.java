/*
 * Gson target for the artist object; name is read only through its @Expose mark.
 */
package com.ixnezo.lyricstranslator.models.lyrics;

import com.google.gson.annotations.Expose;

/**
 * The artist of a searchSong result.
 */
public class ArtistWikia {

	@Expose
	private String name;

	public String getName() {
		return name;
	}
}
