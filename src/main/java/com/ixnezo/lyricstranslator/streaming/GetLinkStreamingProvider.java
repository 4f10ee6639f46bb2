/*
 * Finds a direct video link by fetching a download page for the video id. It returns the href of
 * the first anchor whose title names lowercase 3gp and the requested quality.
 */
package com.ixnezo.lyricstranslator.streaming;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetLinkStreamingProvider extends StreamingProvider {

	String baseUrl = "http://www.getlinkyoutube.com/downloadvideo?v=";

	@Override public String getVideoUrl(String videoId, String searchType) {

		String url = baseUrl + videoId;
		String result = "";

		try {
			Document doc = Jsoup.connect(url).timeout(5 * 1000).get();
			Elements links = doc.select("a[href]");

			for (Element link : links) {
				String extractedUrl = link.attr("href");
				String title = link.attr("title");
				// Only the title is tested here; the href itself is not checked.
				if (title.contains("3gp") && title.contains(searchType)) {
					result = extractedUrl;
					break;
				}
			}
		} catch (Exception e) {
			// Any network or parse failure comes back as this prefixed string instead of being
			// thrown.
			result = "error_GetLinkStreamingProvider : " + e.getMessage();
		}

		return result;
	}
}
