/*
 * Adds a playing video to the lyrics display. The base class builds the screen from the layout
 * named in getLayoutResourceId and is told by isStreaming that the song is streamed; onCreate then
 * starts the song's video under the lyrics.
 */
package com.ixnezo.lyricstranslator;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The lyrics display for a streamed song: the same screen, with the song's video playing below
 * the lyrics.
 */
public class LyricsDisplayStreamingActivity extends LyricsDisplayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first so that the layout is in place before findViewById
        // looks for videoView.
        super.onCreate(savedInstanceState);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(songData.getVideoUrl()));
        videoView.start();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.lyrics_display_streaming_activity;
    }

    @Override
    protected Boolean isStreaming() {
        return true;
    }
}
