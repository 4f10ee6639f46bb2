/*
 * Retrofit interface for an asynchronous Wikia lyrics search that hands the parsed model to the
 * callback.
 */
package com.ixnezo.lyricstranslator.services;

import com.ixnezo.lyricstranslator.models.lyrics.ExtremeLyricsFinderWikiaModel;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ExtremeLyricsFinderWikiaService {

	/**
	 * The controller and method are fixed in the path, and the query parameter is appended after
	 * them.
	 */
	@GET("/wikia.php?controller=LyricsApi&method=searchSong")
	void findLyricsExtremeWithWikia(@Query("query") String query,
								  Callback<ExtremeLyricsFinderWikiaModel> cb);

}
