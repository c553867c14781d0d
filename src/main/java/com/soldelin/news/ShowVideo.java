/*
 * Plays the video at the "url" intent extra in a VideoView with standard media controls, after
 * reporting a screen view through the tracker from WorldcupApplication.
 */
package com.soldelin.news;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class ShowVideo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        String url = extras.getString("url");

        com.b.a.a.b.g tracker = ((WorldcupApplication) getApplication()).getTracker(WorldcupApplication.TrackerType.APP_TRACKER);
        // Set screen name.
        tracker.a("Show Video");

        // Send a screen view.
        tracker.a(new com.b.a.a.b.d.a_2().a());
        setContentView(R.layout.video_layout);
        final VideoView videoView = (VideoView) findViewById(R.id.video);

        MediaController mediaController = new MediaController(
                this);
        mediaController.setAnchorView(videoView);

        Uri uri = Uri.parse(url);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);

        videoView.requestFocus();
        // Starting in onPrepared begins playback as soon as the source is ready, without waiting
        // for the user to press play.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
        // Hiding the action bar gives the whole screen to the video.
        getSupportActionBar().hide();

    }
}
