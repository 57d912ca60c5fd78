/*
 * Plays the video at the "url" string extra in a VideoView that has a MediaController, starting
 * playback at once. An empty or missing extra shows a short toast and finishes before any layout
 * is set.
 */
package com.lormetro.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.lormetro.R;

/**
 * Plays the recorded video at extra "url" with playback controls.
 */
public class VideoActivity extends AppCompatActivity {

    /**
     * Stays null when the activity finishes early, which is why onDestroy checks it.
     */
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // isEmpty covers both a null and an empty extra.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "暂无相关视频", Toast.LENGTH_SHORT).show();
            finish();
            // The return stops the layout and player setup from running after finish.
            return;
        }
        setContentView(R.layout.activity_video);
        videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchors the playback controls to the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Stops playback when the activity is destroyed.
            videoView.stopPlayback();
        }
    }
}
