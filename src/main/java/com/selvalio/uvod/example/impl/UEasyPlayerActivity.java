/*
 * Base screen that builds a media profile from intent extras, hands it and an optional URI to the
 * layout's video view, and forwards pause, resume and destroy to that view. A subclass supplies
 * only the layout, which must hold a UVideoView with the id video_view.
 */
package com.selvalio.uvod.example.impl;

import android.app.Activity;
import android.os.Bundle;

import com.quadatix.huati.R;
import com.selvalio.uvod.UMediaProfile;
import com.selvalio.uvod.widget.UVideoView;

/**
 * A screen that plays the "uri" extra in the UVideoView video_view of the layout a subclass
 * names. The integer extras live-streaming, mediacodec, start-on-prepared, enable-background-play
 * and show-debug-info become the player's options.
 */
public abstract class UEasyPlayerActivity extends Activity {
    private static final String[] OPTIONS = {"live-streaming", "mediacodec", "start-on-prepared", "enable-background-play",
            "show-debug-info"};

    protected UVideoView videoView;

    protected abstract int setLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayout());
        // findViewById returns null when the layout lacks this id, and the first use below then
        // throws.
        videoView = (UVideoView) findViewById(R.id.video_view);
        UMediaProfile profile = new UMediaProfile();
        for (String option : OPTIONS) {
            // An absent extra reads as 0, so every option the caller leaves out is set to 0.
            profile.setInteger(option, getIntent().getIntExtra(option, 0));
        }
        // The profile is set before any path is given to the view.
        videoView.setMediaPorfile(profile);
        String uri = getIntent().getStringExtra("uri");
        // A missing or empty uri leaves the view with no source.
        if (uri != null && uri.length() > 0) {
            videoView.setVideoPath(uri);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle call reaches the view only after the superclass call.
        videoView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.onDestroy();
    }
}
