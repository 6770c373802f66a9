/*
 * Plays a downloaded video file on a SurfaceView once the static flag
 * QuerySDcardActivity.downComplete turns true. A background thread polls that flag every 500 ms;
 * on success it waits one second and posts play() to the UI thread, and after 120 polls (about 60
 * s) it shows a timeout toast and finishes. play() either resumes a paused player or builds a new
 * MediaPlayer with this activity as every listener and prepares it. onPrepared starts a Timer that
 * copies the playback position into the SeekBar, seeks to the saved position and starts. stop()
 * cancels the timer and releases the player, and surfaceDestroyed saves the position before
 * calling it.
 */
package com.dalvevel.tony.smarthouse.activity.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.QuerySDcardActivity;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.wenming.library.save.imp.LogWriter;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayMp4Activity extends AppCompatActivity implements SurfaceHolder.Callback2, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    public final static String TAG = PlayMp4Activity.class.getSimpleName();
    private MediaPlayer player;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private Display currDisplay;
    private int vWidth, vHeight;
    private String path = "";
    private Intent intent;
    private String deviceId;
    private String downLoadName;
    /**
     * Written on the UI thread (timeout runnable, onDestroy) and read by the poll thread; volatile
     * makes those writes visible to the loop.
     */
    private volatile boolean waitingForDownload;
    private ImageView loadingIv;
    private ImageView pause;
    /**
     * True only after pause() really paused a playing player; play() then resumes with start()
     * instead of building a new player, and stop() clears it.
     */
    private boolean isPause;
    /**
     * Playback offset in milliseconds saved by surfaceDestroyed; onPrepared seeks here, so 0 means
     * start from the beginning.
     */
    private int position = 0;
    private Timer timer;
    private TimerTask task;
    private ImageView setOritation;
    private SeekBar bar;
    private LinearLayout surfaceLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surfaceview);
        initView();
        initData();
        LogUtil.e("onCreate");
    }

    private void initView() {
        surfaceView = findViewById(R.id.mp4_view);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        intent = getIntent();
        loadingIv = findViewById(R.id.mp4_loading_iv);
        pause = findViewById(R.id.pause);
        surfaceLayout = findViewById(R.id.surface_layout);
        setOritation = findViewById(R.id.set_orientation);
        bar = findViewById(R.id.bar);
    }


    private void initData() {
        downLoadName = intent.getStringExtra("mp4FileName");
        //设置视频相关参数
        setVideoParams(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        setOritation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite orientation and swaps the icon; setVideoParams sets the
                // same icon again when it resizes for the new orientation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setOritation.setImageResource(R.drawable.full_screen);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setOritation.setImageResource(R.drawable.scale_screen);
                }

            }
        });

        loadingIv.setImageResource(R.drawable.video_animation_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingIv.getDrawable();
        animationDrawable.start();
        // Taps do nothing until the playback runnable from the poll thread enables clicks; the
        // handler checks isClickable again for that reason.
        pause.setClickable(false);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pause.isClickable()) {
                    // A null player means stop() ran (completion or surface loss), so play()
                    // builds and prepares a new player.
                    if (isPause || player == null) {
                        play();
                        pause.setImageResource(R.drawable.icon_pause);
                    } else {
                        pause();
                        pause.setImageResource(R.drawable.icon_play);
                    }
                }
            }
        });

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // onPrepared sets the bar's max to the duration in milliseconds, so the progress
                // value can go straight to seekTo.
                if (player != null) {
                    player.seekTo(seekBar.getProgress());
                }
            }
        });

        // Set before the thread starts so its first loop check sees true.
        waitingForDownload = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (waitingForDownload) {
                    if (QuerySDcardActivity.downComplete) {
                        LogUtil.e("play mp4 downComplete");
                        try {
                            // After the flag turns true, playback is delayed one more second.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable can arrive after finish(); isDestroyed() keeps it
                                // from touching views or starting a player then.
                                if (!isDestroyed() && checkSDCard()) {
                                    loadingIv.setVisibility(View.GONE);
                                    play();
                                    pause.setClickable(true);
                                }

                            }
                        });
                        // The loop ends here only after the playback runnable has been posted. The
                        // timeout path clears waitingForDownload from the UI thread instead.
                        waitingForDownload = false;
                    } else {
                        try {
                            LogUtil.e("times = "+ times);
                            // times counts 500 ms polls, so 120 polls is about 60 seconds without
                            // downComplete before the activity gives up.
                            if(times >= 120){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitingForDownload = false;
                                        ToastUtils.getInstance().showToast(getApplicationContext(), R.string.download_file_out_of_time);
                                        finish();
                                    }
                                });
                            }
                            times++;
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Poll counter, read and incremented only on the poll thread.
     */
    private int times = 0;

    private void play() {
        if(path != null){
            // The file path comes from the "videoPath" intent extra on every call, so it is
            // re-read even on resume.
            path = intent.getStringExtra("videoPath");
            if (isPause) {
                isPause = false;
                player.start();
            } else if (!checkSDCard()) {
                Toast.makeText(this, "sd卡未挂载", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // A fresh player each time; playback itself begins in onPrepared, which also
                    // starts the progress timer.
                    player = new MediaPlayer();
                    player.setDataSource(path);//路径错误时，抛出异常
                    player.setDisplay(holder);
                    player.setOnCompletionListener(this);
                    player.setOnErrorListener(this);
                    player.setOnInfoListener(this);
                    player.setOnPreparedListener(this);
                    player.setOnSeekCompleteListener(this);
                    player.setOnVideoSizeChangedListener(this);
                    player.prepare();
                    LogUtil.e("prepareAsync");
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e("player prepare error");
                }

                // The display reference is stored here but not read elsewhere in this class.
                currDisplay = getWindowManager().getDefaultDisplay();
                getWindow().setFormat(PixelFormat.UNKNOWN);
            }
        }
    }

    /**
     * Cancels the timer before releasing so the progress task stops querying the player; resets
     * the bar to 0 and nulls the player so the next play() builds a new one.
     */
    private void stop() {
        LogUtil.e("stop");
        isPause = false;
        if (player != null) {
            if (timer != null) {
                timer.cancel();
            }
            bar.setProgress(0);
            player.stop();
            player.release();
            player = null;
        }
    }

    private void pause() {
        // Only a playing player is paused; otherwise isPause stays false.
        if (player != null && player.isPlaying()) {
            player.pause();
            isPause = true;
        }
        LogUtil.e("pause");
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.e("surfaceCreated");

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.e("surfaceChanged");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.e("surfaceDestroyed");
        if (player != null) {
            // Save the offset before stop() releases the player, so the next prepare resumes here
            // instead of at 0.
            position = player.getCurrentPosition();
            stop();
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        LogWriter.writeLog(TAG, "onPrepared");
        // Bar units are milliseconds: a 90 s clip gives max 90000.
        bar.setMax(mp.getDuration());
        // A new Timer per prepare; stop() cancels it, and the next onPrepared creates another.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if(mp != null) {
                    LogUtil.e("mp.getCurrentPosition");
                    try {
                        int time = mp.getCurrentPosition();
                        bar.setProgress(time);
                    } catch (IllegalStateException e) {
                        // stop() released the player while this run was under way.
                        e.printStackTrace();
                    }
                }
            }
        };
        // First run immediately, then every 500 ms, on the Timer's own thread.
        timer.schedule(task, 0, 500);

        // Seek to the saved offset (0 on first play) before starting, so playback resumes where
        // the surface was lost.
        bar.setProgress(position);
        mp.seekTo(position);
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.e("onCompletion");
        // Completion releases the player and resets the bar; the next tap on the play button
        // prepares a new player.
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e(TAG, "onError");
        // Returning false makes MediaPlayer call onCompletion after an error, which runs stop().
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogUtil.e(TAG, "onInfo");
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        LogUtil.e(TAG, "onSeekComplete");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogUtil.e(TAG, "onVideoSizeChanged");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("onResumt");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.e("onStart");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.e("onRestart");
    }


    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e("onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e("onPause");
    }

    /**
     * stop() releases the player and timer. Clearing waitingForDownload ends the poll thread at its
     * next check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("onDestroy");
        stop();
        waitingForDownload = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.e("onConfigurationChanged");

        // Only portrait and landscape are handled; any other orientation value leaves the layout
        // as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setVideoParams(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setVideoParams(true);
        }
    }

    //检查SD卡是否挂载
    private boolean checkSDCard() {
        // Only the MEDIA_MOUNTED state counts; read-only or removed storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The container always takes the full screen width; portrait height is 280 dp, landscape takes
     * the full screen height and adds the fullscreen flag.
     */
    private void setVideoParams(boolean isLand) {
        ViewGroup.LayoutParams lp = surfaceLayout.getLayoutParams();
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = dp2px(this, 280);
        // Cleared first so that going back to portrait leaves fullscreen; landscape adds it again
        // below.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (isLand) {
            setOritation.setImageResource(R.drawable.scale_screen);
            height = getResources().getDisplayMetrics().heightPixels;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setOritation.setImageResource(R.drawable.full_screen);
        }
        lp.width = (int) (width);
        lp.height = (int) (height);
        surfaceLayout.setLayoutParams(lp);
    }

    /**
     * Sizes the container like the other overload but with a 4:3 portrait height, then sizes the
     * SurfaceView by comparing the screen and video aspect ratios.
     */
    private void setVideoParams(MediaPlayer mp,boolean isLand) {
        ViewGroup.LayoutParams lp = surfaceLayout.getLayoutParams();
        ViewGroup.LayoutParams sfl = surfaceView.getLayoutParams();

        float width = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px wide screen gives a container height of 810 px in portrait.
        float height = getResources().getDisplayMetrics().widthPixels * 3f / 4f;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (isLand) {
            height = getResources().getDisplayMetrics().heightPixels;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        lp.width = (int) (width);
        lp.height = (int) (height);

        int videoWidth = player.getVideoWidth();
        int videoHeight= player.getVideoHeight();
        float video_por = videoWidth / videoHeight;
        float screen_por = width / height;

        // When the screen ratio exceeds the video ratio the surface keeps the container height,
        // otherwise it keeps the container width; e.g. 1080×810 with the second branch gives 1080
        // wide and 810 high.
        if(screen_por > video_por){
            sfl.height = (int)(height);
            sfl.width = (int)(height * screen_por);
        }else{
            sfl.width = (int)(width);
            sfl.height = (int)(width / screen_por);
        }
        //动态设置LinearLayout中的SurfaceView大小
        surfaceLayout.setLayoutParams(lp);
        surfaceView.setLayoutParams(sfl);
    }

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 280 dp at
        // density 1.5 gives 420.5, which becomes 420.
        return (int) (dpValue * scale + 0.5f);
    }
}
