/*
 * Retrofit interface that posts a video page URL and asynchronously returns the parsed download
 * model.
 */
package com.ixnezo.lyricstranslator.services;

import com.ixnezo.lyricstranslator.models.savedeo.SavedeoVideoModel;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface SaveDeoVideoMashapeService {

	/**
	 * FormUrlEncoded is required so the Field parameter is sent in a form body.
	 */
	@FormUrlEncoded
	@POST("/download")
	void loadVideo(@Field("url") String url,
				   Callback<SavedeoVideoModel> cb);

}
