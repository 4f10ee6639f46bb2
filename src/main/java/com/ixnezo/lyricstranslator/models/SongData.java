/*
 * Carries one song between screens; because it is Serializable it can travel as an intent extra.
 * When Gson is set to read only @Expose fields, it fills title, artist, videoId and lyrics from
 * the preset JSON. That read leaves videoUrl, mp3Path, lyricsAlreadySaved and sourceType at their
 * defaults.
 */
package com.ixnezo.lyricstranslator.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A song handed between the screens: a preset or streaming video, or a local MP3, with its lyrics.
 * The fields marked @Expose are the ones the preset data holds.
 */
public class SongData implements Serializable {

	/**
	 * A fixed stream version; Java serialization refuses to read a stored object whose version
	 * differs.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	private String title;
	@Expose
	private String artist;
	@Expose
	private String videoId;
	@Expose
	private String lyrics;
	private String videoUrl;
	private String mp3Path;
	/**
	 * Boxed and starting as false; if a caller stores null, isLyricsAlreadySaved returns null.
	 */
	private Boolean lyricsAlreadySaved = false;
	private SongDataTypeEnum sourceType;

	/**
	 * Gson uses a no-argument constructor when a class has one, so field initialisers such as
	 * lyricsAlreadySaved = false also apply to preset songs.
	 */
	public SongData() {}

	public SongData(String title, String videoId, String lyrics, SongDataTypeEnum sourceType) {
		this.title = title;
		this.videoId = videoId;
		this.lyrics = lyrics;
		this.sourceType = sourceType;
	}

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getArtist() { return artist; }
	public void setArtist(String artist) { this.artist = artist; }
	public String getVideoId() { return videoId; }
	public void setVideoId(String videoId) { this.videoId = videoId; }
	public String getLyrics() { return lyrics; }
	public void setLyrics(String lyrics) { this.lyrics = lyrics; }
	public String getVideoUrl() { return videoUrl; }
	public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
	public String getMp3Path() { return mp3Path; }
	public void setMp3Path(String mp3Path) { this.mp3Path = mp3Path; }
	public Boolean isLyricsAlreadySaved() { return lyricsAlreadySaved; }
	public void setLyricsAlreadySaved(Boolean lyricsAlreadySaved) { this.lyricsAlreadySaved = lyricsAlreadySaved; }
	public SongDataTypeEnum getSourceType() { return sourceType; }
	public void setSourceType(SongDataTypeEnum sourceType) { this.sourceType = sourceType; }

	@Override
	public String toString() {
		// Returns the title alone, so an ArrayAdapter of SongData shows the titles.
		return title;
	}
}
