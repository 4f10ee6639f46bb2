/*
 * Retrofit interface that asynchronously loads one video's details by id into the callback.
 */
package com.ixnezo.lyricstranslator.services;

import com.ixnezo.lyricstranslator.models.grabber.GrabberVideoModel;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GrabberVideoMashapeService {

	@GET("/download.video.php")
	void loadVideoDetails(@Query("id") String q, Callback<GrabberVideoModel> cb);

}
