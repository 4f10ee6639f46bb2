package com.ixnezo.lyricstranslator.models.savedeo;

/**
 * Model of the video received by the SaveDeo API download call
 *
 */
public class SavedeoVideoModel {

}
