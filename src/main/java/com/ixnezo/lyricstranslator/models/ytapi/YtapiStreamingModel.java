/*
 * Gson target whose only field, link, holds the nested YtapiLinksStreamingModel; link stays null
 * when the answer has no such field.
 */
package com.ixnezo.lyricstranslator.models.ytapi;

import com.google.gson.annotations.Expose;

/**
 * Model of the answer of the ytapi get.php call: the links of the video, grouped by format
 *
 */
public class YtapiStreamingModel {

	@Expose
	private YtapiLinksStreamingModel link;

	public YtapiLinksStreamingModel getLink() {
		return link;
	}

}
