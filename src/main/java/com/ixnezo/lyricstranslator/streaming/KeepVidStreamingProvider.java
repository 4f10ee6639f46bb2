/*
 * Extracts a direct 3GP link by cutting the raw JSON text of an API response around the entry for
 * the requested quality. The link is kept only if it points to googlevideo.com with 3gpp.
 */
package com.ixnezo.lyricstranslator.streaming;

import org.jsoup.Jsoup;

public class KeepVidStreamingProvider extends StreamingProvider {
	
	String baseUrl = "http://srv1.keepvid.com/api/v2.php?url=http://youtube.com/watch?v="; 

	@Override public String getVideoUrl(String videoId, String searchType) {

		String url = baseUrl + videoId;
		String result = "";
			
		try {
			String fullLink = Jsoup.connect(url)
								    .referrer("http://keepvid.com/?url=http%3A%2F%2Fyoutube.com%2Fwatch%3Fv%3DSs0kFNUP4P4&track=downloadbar")
								    .timeout(5*1000)
								    .ignoreContentType(true)
								    .execute()
								    .body();
			
			// cut the response just before the 3GP entry of the requested quality
			int indiceFine = fullLink.indexOf("type\":\"3GP\",\"quality\":\"" + searchType);
			// If the marker is absent, indexOf gives -1, substring throws, and the catch turns
			// that into an error string.
			fullLink = fullLink.substring(0, indiceFine);
			
			// The last url key before the cut belongs to the entry just before the marker; the +7
			// below skips the seven characters of "url":".
			int indiceInizio = fullLink.lastIndexOf("\"url\":\"");
			indiceFine = fullLink.lastIndexOf("\",\"title\":");
			
			result = fullLink.substring(indiceInizio+7,indiceFine).replaceAll("\\\\","");
	
			if (!(result.contains("googlevideo.com") && result.contains("3gpp"))) {
				result = "";
			}
		
		} catch (Exception e) {
			result = "error_KeepVidStreamingProvider : " + e.getMessage();
		}

		return result;
	}
}
