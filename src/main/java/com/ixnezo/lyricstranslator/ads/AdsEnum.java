/*
 * Names the four screens that each get their own banner ad unit.
 */
package com.ixnezo.lyricstranslator.ads;

public enum AdsEnum {
    DISPLAY_STREAMING,
    DISPLAY_LOCAL,
    SONG_LIST,
    PICK_SONG

}
