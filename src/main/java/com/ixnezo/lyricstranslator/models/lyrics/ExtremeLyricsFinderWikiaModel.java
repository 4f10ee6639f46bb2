/*
 * Gson model that holds a list of ResultWikia entries, which starts empty and can be replaced
 * through the constructor or the setter.
 */
package com.ixnezo.lyricstranslator.models.lyrics;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtremeLyricsFinderWikiaModel {

	@Expose
	private List<ResultWikia> result = new ArrayList<ResultWikia>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	
	public ExtremeLyricsFinderWikiaModel() {}
	
	/**
	 * Stores the list passed in as it is, so passing null leaves result null instead of the empty
	 * default.
	 */
	public ExtremeLyricsFinderWikiaModel(List<ResultWikia> result) {
		this.result = result;
	}
	
	
	public List<ResultWikia> getResult() {
		return result;
	}
	
	
	public void setResult(List<ResultWikia> result) {
		this.result = result;
	}
	
}
