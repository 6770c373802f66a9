/*
 * Plays a downloaded video in a VideoView with the platform MediaController once the static flag
 * QuerySDcardActivity.downComplete turns true. initView hides the system bars, sends volume keys
 * to the music stream and requests audio focus; initData wires the back icon, starts the loading
 * animation and launches the poll thread that posts play() to the UI thread. The back key and the
 * back icon finish the activity through the same isExit guard and report RESULT_OK when the
 * download had not yet completed. onDestroy stops the poll thread and resets the audio mode.
 */
package com.dalvevel.tony.smarthouse.activity.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.QuerySDcardActivity;
import com.dalvevel.tony.smarthouse.util.LogUtil;

public class VideoViewPlayerActivity  extends Activity {

    private VideoView videoView;
    private Intent intent;
    private long lastClickTime;
    private ImageView backIv;
    private ImageView loadingIv;
    private String path;
    /**
     * Cleared on the UI thread in onDestroy and read by the poll thread, so it is volatile.
     */
    private volatile boolean waitingForDownload;
    private RelativeLayout mVideoLayout;
    private ViewGroup.LayoutParams mVideoViewLayoutParams;
    private AudioManager audioManager;
    /**
     * Set once under the activity's lock so repeated back presses or icon taps call finish() only
     * once.
     */
    private boolean isExit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_activity);
        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream with the system volume UI; raising also allows
        // ringer mode changes, lowering does not.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            synchronized (this){
                if(!isExit){
                    isExit = true;
                    // RESULT_OK tells the caller the download was still running; otherwise no
                    // result is set here, unlike the back icon, which sets RESULT_CANCELED.
                    if (!QuerySDcardActivity.downComplete) {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                }
            }
        }
        // Every key is reported as handled, so keys other than these three get no default
        // handling.
        return true;
    }

    private void initView() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // 要控制声音
        backIv = findViewById(R.id.back);
        videoView = findViewById(R.id.video_view);
        mVideoLayout = findViewById(R.id.voide_layout);
        intent = getIntent();
        loadingIv = findViewById(R.id.mp4_loading_iv);
        //隐藏状态栏
        int mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        //设置当前窗口的样式
        getWindow().getDecorView().setSystemUiVisibility(mHideFlags);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mVideoViewLayoutParams = mVideoLayout.getLayoutParams();
        // Gains music-stream focus with a listener that ignores later focus changes.
        audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        },AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
    }

    private void initData() {
        // The false argument leaves the fast-forward and rewind buttons out of the controller.
        videoView.setMediaController(new MediaController(this, false));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (VideoViewPlayerActivity.this) {
                    if (!isExit) {
                        isExit = true;
                        LogUtil.e("exit exit exit exit");
                        if (!QuerySDcardActivity.downComplete) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }else{
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }
                }
            }
        });

        loadingIv.setImageResource(R.drawable.video_animation_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingIv.getDrawable();
        animationDrawable.start();

        // Polls every 500 ms with no time limit. After downComplete it waits one more second and
        // then plays on the UI thread. The loop also stops when onDestroy clears
        // waitingForDownload.
        waitingForDownload = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(waitingForDownload){
                    if (QuerySDcardActivity.downComplete) {
                        LogUtil.e("downComplete");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If storage is not mounted, the loading animation keeps running
                                // and nothing plays.
                                if (checkSDCard()) {
                                    loadingIv.setVisibility(View.GONE);
                                    play();
                                }
                            }
                        });
                        // Cleared only after the playback runnable is posted, which ends the loop.
                        waitingForDownload = false;
                    } else {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    public void play() {
        synchronized (this){
            if (videoView != null) {
                // Path from the "videoPath" intent extra; the lock is the same one used by the
                // back handlers and onDestroy.
                path = intent.getStringExtra("videoPath");
                videoView.setVideoPath(path);
                videoView.requestFocus();
                videoView.start();
            }
        }
    }

    //检查SD卡是否挂载
    private boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("onDestroy onDestroy onDestroy!!! ");
        // Clearing waitingForDownload stops the poll thread at its next check.
        synchronized (this) {
            waitingForDownload = false;
        }
        try {
            // Resets the audio mode on exit; any exception here is ignored so destruction
            // finishes.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs whether the display is rotated 90 or 270 degrees; the layout is not changed
        // here.
        int rot = getWindowManager().getDefaultDisplay().getRotation();
        LogUtil.e("videoView configureChanged " + (rot == Surface.ROTATION_90) + "," + (rot == Surface.ROTATION_270));
    }
}
