/*
 * Finds a direct video link by fetching a downloader page for the video id and scanning its
 * anchors. It returns the first one whose text names 3GP and the requested quality and whose href
 * contains videoplayback.
 */
package com.ixnezo.lyricstranslator.streaming;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GenYoutubeStreamingProvider extends StreamingProvider {

	String baseUrl = "https://www.genyoutube.com/watch?v=";

	@Override public String getVideoUrl(String videoId, String searchType) {

		String url = baseUrl + videoId;
		String result = "";

		try {
			Document doc = Jsoup.connect(url).timeout(5 * 1000).get();
			Elements links = doc.select("a[href]");

			for (Element link : links) {
				String extractedUrl = link.attr("href");
				String text = link.text();
				// The first match wins; if no anchor matches, the result stays empty.
				if (text.contains("3GP") && text.contains(searchType) && extractedUrl.contains("videoplayback")) {
					result = extractedUrl;
					break;
				}
			}
		} catch (Exception e) {
			// Failure comes back as a prefixed string rather than an exception.
			result = "error_GenYoutubeStreamingProvider : " + e.getMessage();
		}

		return result;
	}
}
