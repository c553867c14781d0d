package com.soldelin.news;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the url passed in the "url" extra, with media controls and no action bar.
 */
public class ShowVideo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras containing a "url" string.
        String url = extras.getString("url");

        WorldcupApplication w = ((WorldcupApplication) getApplication());
        com.b.a.a.b.g t = w.getTracker(WorldcupApplication.TrackerType.APP_TRACKER);
        // Set screen name.
        t.a("Show Video");

        // Send a screen view.
        t.a(new com.b.a.a.b.d.a_2().a());
        setContentView(R.layout.video_layout);
        final VideoView videoview = (VideoView) findViewById(R.id.video);

        MediaController mediacontroller = new MediaController(
                this);
        mediacontroller.setAnchorView(videoview);

        Uri uri = Uri.parse(url);
        videoview.setMediaController(mediacontroller);
        videoview.setVideoURI(uri);

        videoview.requestFocus();
        // Playback starts when the media is prepared, not when the URI is set.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                videoview.start();
            }
        });
        getSupportActionBar().hide();

    }
}
