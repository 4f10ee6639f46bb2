/*
 * Wraps mp3agic to read and write an MP3's lyrics frame. Both methods take a file path and catch
 * every error, so callers get a status code or an empty string instead of an exception;
 * MusicService reads the tag when a song starts.
 */
package com.ixnezo.lyricstranslator.lyricsDownloader.utils;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;

/** Reads and writes the lyrics (USLT frame) of an MP3's ID3v2 tag. */
public class Mp3TagManager {

	/**
	 * Replaces the lyrics in the tag; empty lyrics clear them. Returns 1 when saved, 4 when the
	 * file is not an MP3 and 0 on any other error.
	 */
	public static int saveLyricsTag(String path, String lyrics) {
		try {
			Mp3File mp3 = new Mp3File(path);
			// A file with no ID3v2 tag gets a new version 2.4 tag, so saving lyrics also adds a
			// tag.
			ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
			// Removing every lyrics frame first leaves only the one frame that setLyrics writes.
			tag.clearFrameSet(AbstractID3v2Tag.ID_TEXT_LYRICS);
			tag.setLyrics(lyrics);
			mp3.setId3v2Tag(tag);
			// mp3agic cannot write over the file it reads, so it saves a copy that then replaces it.
			File tmp = new File(path + ".tmp");
			mp3.save(tmp.getPath());
			// Returns 0 when the saved copy cannot be renamed over the original.
			return tmp.renameTo(new File(path)) ? 1 : 0;
		} catch (InvalidDataException | UnsupportedTagException | IllegalArgumentException e) {
			return 4;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The lyrics stored in the tag, or "" when there are none or the file cannot be read. */
	public static String getLyricsTag(String path) {
		try {
			Mp3File mp3 = new Mp3File(path);
			// A file with only an ID3v1 tag, or with no tag at all, yields "".
			String lyrics = mp3.hasId3v2Tag() ? mp3.getId3v2Tag().getLyrics() : null;
			return lyrics != null ? lyrics : "";
		} catch (Exception e) {
			return "";
		}
	}
}
