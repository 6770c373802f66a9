package com.dalvevel.tony.smarthouse.activity.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.comm.ConstantInfo;
import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.AlarmHistoryActivity;
import com.dalvevel.tony.smarthouse.activity.DeviceSettingsActivity;
import com.dalvevel.tony.smarthouse.activity.QuerySDcardActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.fragment.IStatusListener;
import com.dalvevel.tony.smarthouse.fragment.RecordFragment;
import com.dalvevel.tony.smarthouse.fragment.SpeakFragment;
import com.dalvevel.tony.smarthouse.gl.TestGLSurfaceView;
import com.dalvevel.tony.smarthouse.util.SwitchScreenUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.telrovik.video.MP4Record;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tony.decode.DecodeVideoRunnable;
import tony.decode.PlayAudioRunnable;
import tony.netsdk.Device;
import tony.netsdk.IAVListener;
import tony.netsdk.NetStruct;
import tony.netsdk.netapi;

public class P2PVideoActivity extends BaseActivity implements IAVListener {
    private static final int REQUEST_DEVICE_SETTINGS = 1;

    public static String deviceId;
    public static Device m_curCamera;

    private final List<IStatusListener> statusListeners = new ArrayList<IStatusListener>();
    private String password;
    private String deviceServer;
    private int manageType;
    private int deviceType;
    private boolean isApMode;
    private boolean defaultOpenSound;
    private volatile long handle;
    private final Handler handler = new Handler();
    private volatile boolean isDeviceConnected;
    private boolean hasVideo;
    private TestGLSurfaceView glView;
    private ImageView loadingIv;
    private TextView statusTv;
    private View videoLayout;
    private int videoHeight;
    private RecordFragment recordFragment;
    private SpeakFragment speakFragment;
    private DecodeVideoRunnable decodeVideoRunnable;
    private volatile PlayAudioRunnable playAudioRunnable;
    private MP4Record mp4Record;
    private SwitchScreenUtils switchScreenUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_video);
        setStatusBar();
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("device_id");
        password = intent.getStringExtra("device_passwd");
        manageType = intent.getIntExtra("manage_type", 0);
        deviceType = intent.getIntExtra("device_type", 0);
        isApMode = intent.getBooleanExtra("isApMode", false);
        defaultOpenSound = intent.getBooleanExtra("default_open_sound", false);

        String nickName = getString(R.string.battery_door);
        CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
        if (cameraDevice != null) {
            if (!TextUtils.isEmpty(cameraDevice.getNickName())) {
                nickName = cameraDevice.getNickName();
            }
            if (password == null) {
                password = cameraDevice.getDevicePassword();
            }
            deviceServer = cameraDevice.getDeviceServer();
            cameraDevice.setStartTalk(false);
            cameraDevice.setIsRecording(false);
            cameraDevice.setHasVoice(false);
            DBManager.getInstance(this).updateDevice(cameraDevice);
        }
        setToolBar(0, nickName, 0);
        setRightText(R.string.settings);
        toolbarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settings = new Intent(P2PVideoActivity.this, DeviceSettingsActivity.class);
                settings.putExtra("device_id", deviceId);
                settings.putExtra("device_server", deviceServer);
                settings.putExtra("manage_type", manageType);
                settings.putExtra("FromView", 1);
                settings.putExtra("device_passwd", password);
                settings.putExtra("isApMode", isApMode);
                settings.putExtra("device_type", deviceType);
                startActivityForResult(settings, REQUEST_DEVICE_SETTINGS);
            }
        });
        findViewById(R.id.p2p_sd_record_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent query = new Intent(P2PVideoActivity.this, QuerySDcardActivity.class);
                query.putExtra("device_id", deviceId);
                query.putExtra("device_passwd", password);
                query.putExtra("FromView", 1);
                startActivity(query);
            }
        });
        findViewById(R.id.p2p_alarm_history_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(P2PVideoActivity.this, AlarmHistoryActivity.class));
            }
        });

        videoLayout = findViewById(R.id.p2p_video_layout);
        videoHeight = videoLayout.getLayoutParams().height;
        statusTv = findViewById(R.id.p2p_status_tv);
        loadingIv = findViewById(R.id.p2p_loading_iv);
        loadingIv.setImageResource(R.drawable.video_animation_loading);
        ((AnimationDrawable) loadingIv.getDrawable()).start();

        glView = findViewById(R.id.p2p_gl_view);
        SurfaceTexture surfaceTexture = glView.getSurfaceTexture();
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture texture) {
                glView.requestRender();
            }
        });
        decodeVideoRunnable = new DecodeVideoRunnable();
        decodeVideoRunnable.setSurface(new Surface(surfaceTexture));
        decodeVideoRunnable.setRunning(true);
        decodeVideoRunnable.start();

        recordFragment = new RecordFragment();
        speakFragment = new SpeakFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.p2p_record_layout, recordFragment)
                .add(R.id.p2p_speak_layout, speakFragment)
                .commit();
        switchScreenUtils = SwitchScreenUtils.getInstance(this);

        if (m_curCamera == null) {
            m_curCamera = new Device(deviceId);
            m_curCamera.regAVListener(this);
            if (m_curCamera.creatDev(password) < 0) {
                showStatus(R.string.Device_failure);
            }
        } else {
            m_curCamera.regAVListener(this);
            if (m_curCamera.getCameraStatus() == Device.CAMERA_ONLINE) {
                onConnected();
            }
        }
        handle = m_curCamera.getCameraHandle();
    }

    private void onConnected() {
        isDeviceConnected = true;
        m_curCamera.startVideo(Device.STREAM_MAIN_TYPE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recordFragment.setConnect(true);
                speakFragment.setConnect(true);
                if (defaultOpenSound) {
                    speakFragment.openSound();
                }
            }
        });
    }

    private void showStatus(final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingIv.setVisibility(View.GONE);
                statusTv.setText(resId);
                statusTv.setVisibility(View.VISIBLE);
            }
        });
    }

    public void regStatusListener(IStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void unRegStatusListener(IStatusListener listener) {
        statusListeners.remove(listener);
    }

    public boolean getIsDeviceConnected() {
        return isDeviceConnected;
    }

    public void startTalk() {
        m_curCamera.startTalk();
    }

    public void stopTalk() {
        m_curCamera.stopTalk();
    }

    public void startAudio() {
        playAudioRunnable = new PlayAudioRunnable();
        playAudioRunnable.start();
        m_curCamera.startAudio();
    }

    public void stopAudio() {
        m_curCamera.stopAudio();
        if (playAudioRunnable != null) {
            playAudioRunnable.stopPlay();
            playAudioRunnable = null;
        }
    }

    public synchronized void startRecord() {
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + ConstantInfo.STORAGE_NAME + "/Record/" + deviceId, name + ".mp4");
        file.getParentFile().mkdirs();
        mp4Record = new MP4Record();
        mp4Record.createRecordFile(file.getAbsolutePath());
    }

    public synchronized void stopRecord() {
        if (mp4Record != null) {
            mp4Record.closeRecord(true, this);
            mp4Record.unInit();
            mp4Record = null;
        }
    }

    public void startDeviceRecord() {
        setDeviceRecordMode((byte) 0);
    }

    public void stopDeviceRecord() {
        setDeviceRecordMode((byte) 1);
    }

    private void setDeviceRecordMode(byte mode) {
        NetStruct.sdk_record_cfg_t recordCfg = new NetStruct.sdk_record_cfg_t();
        recordCfg.mode = mode;
        CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
        if (cameraDevice != null) {
            recordCfg.all_times = cameraDevice.getRecordAllTime();
            recordCfg.alarm_times = cameraDevice.getRecordAlarmTime();
            cameraDevice.setRecordMode(mode);
            DBManager.getInstance(this).updateDevice(cameraDevice);
        }
        byte[] param = new byte[NetStruct.sdk_record_cfg_t.structSize()];
        recordCfg.copt_data_to_arry(param);
        netapi.SetParam(handle, NetStruct.SDK_PARAM_RECORD, NetStruct.SDK_PARAM_SET, param, NetStruct.sdk_record_cfg_t.structSize());
    }

    public void startIrCut() {
        setIrCut((byte) 1);
    }

    public void stopIrCut() {
        setIrCut((byte) 0);
    }

    private void setIrCut(byte ircut) {
        NetStruct.sdk_ircut_t irCut = new NetStruct.sdk_ircut_t();
        irCut.ircut = ircut;
        byte[] param = new byte[NetStruct.sdk_ircut_t.structSize()];
        irCut.copt_data_to_arry(param);
        netapi.SetParam(handle, NetStruct.SDK_PARAM_IRCUT, NetStruct.SDK_PARAM_SET, param, NetStruct.sdk_ircut_t.structSize());
    }

    public void catchPicStoreSd(String path, boolean isSmall) {
        new File(path).getParentFile().mkdirs();
        glView.capture(path, isSmall);
    }

    @Override
    public void CallBack_Event(long UserId, long type) {
        if (UserId != m_curCamera.getCameraHandle()) {
            return;
        }
        if (type == 100) {
            m_curCamera.setCameraStatus(Device.CAMERA_ONLINE);
            onConnected();
        } else if (type == 10 || type == 11) {
            m_curCamera.setCameraStatus(Device.CAMERA_OFFLINE);
            showStatus(type == 11 ? R.string.The_device_has_been_bound_by_another_phone : R.string.connect_timeout);
        }
    }

    @Override
    public void VideoDataCB(long UserId, byte[] videoData) {
        if (UserId != m_curCamera.getCameraHandle()) {
            return;
        }
        final NetStruct.sdk_video_head_t head = new NetStruct.sdk_video_head_t(videoData);
        byte[] video = new byte[head.frame_size];
        System.arraycopy(videoData, 36, video, 0, head.frame_size);
        decodeVideoRunnable.addData(video, head.frame_size, head.pts, head.frame_rate, head.frame_type,
                head.frame_no, head.sec, head.width, head.height);
        synchronized (this) {
            if (mp4Record != null) {
                mp4Record.writeVideo(video, head.width, head.height, head.frame_rate, head.frame_type, head.pts);
            }
        }
        if (!hasVideo) {
            hasVideo = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingIv.setVisibility(View.GONE);
                    glView.setVideoSize(head.width, head.height);
                    glView.setBePlaying(true);
                    catchPicStoreSd(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ConstantInfo.STORAGE_NAME
                            + "/Preview/" + UserPreferenceUtils.read("username", "") + deviceId + ".jpg", true);
                    recordFragment.setVideoStream(true);
                    speakFragment.setVideoStream(true);
                }
            });
        }
    }

    @Override
    public void AudioDataCB(long UserId, byte[] audioData, int size) {
        if (UserId != m_curCamera.getCameraHandle()) {
            return;
        }
        PlayAudioRunnable player = playAudioRunnable;
        if (player != null) {
            player.addData(audioData, size);
        }
        synchronized (this) {
            if (mp4Record != null) {
                mp4Record.writeAudio(audioData);
            }
        }
    }

    @Override
    public void SearchDevice(byte[] nSDKSearchInfo, int nCount) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
        switchScreenUtils.start(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IStatusListener listener : statusListeners) {
                    listener.updateSpeakFg();
                    listener.updateRecordFg();
                    listener.updateFuncFg();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        glView.onPause();
        switchScreenUtils.stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        findViewById(R.id.home_title_layout).setVisibility(landscape ? View.GONE : View.VISIBLE);
        findViewById(R.id.p2p_bottom_layout).setVisibility(landscape ? View.GONE : View.VISIBLE);
        videoLayout.getLayoutParams().height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : videoHeight;
        videoLayout.requestLayout();
        glView.resetStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEVICE_SETTINGS) {
            setResult(resultCode, data);
            if (resultCode == RESULT_OK) {
                finish();
            } else if (data != null && !TextUtils.isEmpty(data.getStringExtra("nick_name"))) {
                toolbarTitle.setText(data.getStringExtra("nick_name"));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRecord();
        if (playAudioRunnable != null) {
            stopAudio();
        }
        m_curCamera.stopTalk();
        m_curCamera.stopVideo();
        m_curCamera.unregAVListener(this);
        m_curCamera.destroyDev();
        m_curCamera = null;
        decodeVideoRunnable.setRunning(false);
        glView.stopRendering();
        handler.removeCallbacksAndMessages(null);
    }
}
