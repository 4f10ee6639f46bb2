/*
 * Retrofit request interceptor that adds the API key given at construction and a JSON Accept
 * header to each outgoing request.
 */
package com.ixnezo.lyricstranslator.models.interceptors;

import retrofit.RequestInterceptor;

public class GrabberRequestInterceptor implements RequestInterceptor {

	private final String apiKey;
	
	public GrabberRequestInterceptor(String apiKey) {
		this.apiKey = apiKey;
	}
	
	@Override
	public void intercept(RequestFacade requestFacade) {
		  requestFacade.addHeader("X-Mashape-Key", this.apiKey);
		  requestFacade.addHeader("Accept", "application/json");
	}

}
