package com.dalvevel.tony.smarthouse.activity.player;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.comm.ConstantInfo;
import com.dalvevel.tony.smarthouse.R;

import java.io.File;

public class PLVideoViewActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_activity);
        final ImageView loadingIv = findViewById(R.id.mp4_loading_iv);
        loadingIv.setImageResource(R.drawable.video_animation_loading);
        ((AnimationDrawable) loadingIv.getDrawable()).start();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        File clip = null;
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + ConstantInfo.STORAGE_NAME + "/Playback/").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && (clip == null || file.lastModified() > clip.lastModified())) {
                    clip = file;
                }
            }
        }
        if (clip != null) {
            VideoView videoView = findViewById(R.id.video_view);
            videoView.setMediaController(new MediaController(this, false));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loadingIv.setVisibility(View.GONE);
                }
            });
            videoView.setVideoPath(clip.getAbsolutePath());
            videoView.start();
        }
    }
}
