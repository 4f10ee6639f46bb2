package com.ixnezo.lyricstranslator.models.grabber;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the data received by Grabber API calling a search associated with the Streaming Service
 *
 */
public class GrabberSearchStreamingModel {

	/**
	 * Starts as an empty list, so a response without a "data" key leaves an empty list rather than
	 * null.
	 */
	@Expose
	private List<GrabberVideoSearchDetailsModel> data = new ArrayList<GrabberVideoSearchDetailsModel>();

	public List<GrabberVideoSearchDetailsModel> getData() {
		return data;
	}

	public void setData(List<GrabberVideoSearchDetailsModel> data) {
		this.data = data;
	}
	
}
