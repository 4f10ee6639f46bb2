package com.ixnezo.lyricstranslator.models.grabber;

/**
 * Model of one video found by the Grabber API search
 *
 */
public class GrabberVideoSearchDetailsModel {

}
