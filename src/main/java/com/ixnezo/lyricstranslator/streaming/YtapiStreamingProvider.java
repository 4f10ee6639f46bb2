/*
 * Fetches JSON for the video id, parses it with Gson, and returns the first link from one of two
 * lists chosen by quality.
 */
package com.ixnezo.lyricstranslator.streaming;

import com.google.gson.Gson;
import com.ixnezo.lyricstranslator.models.ytapi.YtapiStreamingModel;

import org.jsoup.Jsoup;

public class YtapiStreamingProvider extends StreamingProvider {

	String baseUrl =  "http://ytapi.gitnol.com/get.php?id=";

	@Override public String getVideoUrl(String videoId, String searchType) {

		String url = baseUrl + videoId + "&apikey=YOUR_API_KEY";
		String result = "";

		try {

			String fullLink = Jsoup.connect(url)
					.referrer(url)
					.timeout(5*1000)
					.ignoreContentType(true)
					.execute()
					.body();


			YtapiStreamingModel model = new Gson().fromJson(fullLink,YtapiStreamingModel.class);

			// Exactly "240p" reads the get36 list; any other value reads get17.
			if ("240p".equals(searchType)) { //searchType = 240p
				// An empty list or a null model throws, and the catch reports that as an error
				// string.
				result = model.getLink().get36().get(0);
			} else {
				result = model.getLink().get17().get(0);
			}

			if (result.isEmpty()) {
				result = "";
			}

		} catch (Exception e) {
			result = "error_YtapiStreamingProvider : " + e.getMessage();
		}

		return result;
	}
}
