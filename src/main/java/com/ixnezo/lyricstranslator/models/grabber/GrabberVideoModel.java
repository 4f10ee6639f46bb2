package com.ixnezo.lyricstranslator.models.grabber;

/**
 * Model of the video details received by the Grabber API download call
 *
 */
public class GrabberVideoModel {

}
