/*
 * Gson model for a JSON object whose numeric keys "22", "43", "18", "5", "36" and "17" each map to
 * a list of strings, with one field per key bound through @SerializedName. Each list starts empty,
 * so a key missing from the response gives an empty list rather than null, though a setter can
 * still store null.
 */
package com.ixnezo.lyricstranslator.models.ytapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for the set of links obtained by ytapi calling a specific url API
 *
 */
public class YtapiLinksStreamingModel {

	/**
	 * The JSON key is the bare number, and the field name adds a leading underscore because a Java
	 * identifier cannot start with a digit.
	 */
	@Expose
    @SerializedName("22")
    private List<String> _22 = new ArrayList<String>();
	
	@Expose
    @SerializedName("43")
    private List<String> _43 = new ArrayList<String>();
	
	@Expose
    @SerializedName("18")
    private List<String> _18 = new ArrayList<String>();
	
	@Expose
    @SerializedName("5")
    private List<String> _5 = new ArrayList<String>();
	
	@Expose
    @SerializedName("36")
    private List<String> _36 = new ArrayList<String>();
	
	@Expose
    @SerializedName("17")
    private List<String> _17 = new ArrayList<String>();

	public List<String> get22() {
		return _22;
	}

	public void set22(List<String> _22) {
		this._22 = _22;
	}

	public List<String> get43() {
		return _43;
	}

	public void set43(List<String> _43) {
		this._43 = _43;
	}

	public List<String> get18() {
		return _18;
	}

	public void set18(List<String> _18) {
		this._18 = _18;
	}

	public List<String> get5() {
		return _5;
	}

	public void set5(List<String> _5) {
		this._5 = _5;
	}

	public List<String> get36() {
		return _36;
	}

	public void set36(List<String> _36) {
		this._36 = _36;
	}

	public List<String> get17() {
		return _17;
	}

	public void set17(List<String> _17) {
		this._17 = _17;
	}
	
}
