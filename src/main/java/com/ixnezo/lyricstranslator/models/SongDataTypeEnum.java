package com.ixnezo.lyricstranslator.models;

/**
 * Enum defining all the possible type of Song data
 *
 */
public enum SongDataTypeEnum {
	/**
	 * Constants have no explicit values, so reordering them changes each ordinal().
	 */
	STREAMING_PRESET,
	STREAMING,
	MP3
}
