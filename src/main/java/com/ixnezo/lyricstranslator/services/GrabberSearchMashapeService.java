/*
 * Retrofit interface for an asynchronous video search that delivers the parsed result model to the
 * callback.
 */
package com.ixnezo.lyricstranslator.services;

import com.ixnezo.lyricstranslator.models.grabber.GrabberSearchStreamingModel;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GrabberSearchMashapeService {

	/**
	 * maxResults is sent as a string query parameter next to the search text.
	 */
	@GET("/search.video.php")
	void searchVideos(@Query("maxResults") String maxResults, @Query("query") String q, Callback<GrabberSearchStreamingModel> cb);

}
