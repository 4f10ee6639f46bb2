/*
 * Common contract for providers that turn a video id and quality label into a direct stream URL
 * string.
 */
package com.ixnezo.lyricstranslator.streaming;

public abstract class StreamingProvider {

	public abstract String getVideoUrl(String videoId,String searchType);
		
}
