/*
 * Shows and edits two flip flags of one stored camera device. initData loads the device by the
 * "device_id" intent extra and shows each flag as a pair of open and closed icons. A click on a
 * row flips that flag. Clicks change only the in-memory CameraDevice and the cached bytes. Nothing
 * reaches the database until onBackPressed writes the whole device back and returns RESULT_OK with
 * the launching intent.
 */
package com.dalvevel.tony.smarthouse.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;

/**
 * 这是视频设置的Activity
 */
public class VideoSettingsActivity extends BaseActivity {
    private RelativeLayout nightSeeLayout;
    private RelativeLayout revertPicLayout;
    private ImageView nightSeeOpen;
    private ImageView nightSeeClose;
    private ImageView revertPicOpen;
    private ImageView revertPicClose;
    private Intent intent;
    private String deviceId;
    private CameraDevice cameraDevice;
    /**
     * Cached copy of the device's horizontal flag; 1 shows as on, any other value shows as off,
     * and a click from such a value sets it to 1.
     */
    private byte horState;
    private byte verticalState;

    private String portritState;
    private String landscapeState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because setStatusBar, setToolBar and initView all look up
        // views in it.
        setContentView(R.layout.activity_video_settings);
        setStatusBar();
        // Head mode 0 gives a back icon that calls onBackPressed, so leaving through the toolbar
        // also saves; right mode 1 hides both right views.
        setToolBar(0, R.string.video_setting, 1);
        initView();
        // Runs after initView because it sets visibility on the icons found there.
        initData();
    }

    private void initView() {
        nightSeeLayout = findViewById(R.id.night_see_layout);
        revertPicLayout = findViewById(R.id.revert_pic_layout);
        nightSeeOpen = findViewById(R.id.night_see_btn_open);
        nightSeeClose = findViewById(R.id.night_see_btn_close);
        revertPicOpen = findViewById(R.id.revert_pic_open);
        revertPicClose = findViewById(R.id.revert_pic_close);
    }

    private void initData() {
        intent = getIntent();
        deviceId = intent.getStringExtra("device_id");
        cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
        horState = cameraDevice.getHorizationalRevert();
        verticalState = cameraDevice.getVerticalRevert();

        if (horState == 1) {
            nightSeeOpen.setVisibility(View.VISIBLE);
            nightSeeClose.setVisibility(View.GONE);
        } else {
            nightSeeOpen.setVisibility(View.GONE);
            nightSeeClose.setVisibility(View.VISIBLE);
        }
        if (verticalState == 1) {
            revertPicOpen.setVisibility(View.VISIBLE);
            revertPicClose.setVisibility(View.GONE);
        } else {
            revertPicOpen.setVisibility(View.GONE);
            revertPicClose.setVisibility(View.VISIBLE);
        }
        // This row drives the horizontal flag: from 1 a click switches to the closed icon and sets
        // both the device value and horState to 0, and a second click restores 1.
        nightSeeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //horization revert
                if (horState == 1) {
                    nightSeeOpen.setVisibility(View.GONE);
                    nightSeeClose.setVisibility(View.VISIBLE);
                    cameraDevice.setHorizationalRevert((byte) 0);
                    horState = 0;
                } else {
                    nightSeeOpen.setVisibility(View.VISIBLE);
                    nightSeeClose.setVisibility(View.GONE);
                    cameraDevice.setHorizationalRevert((byte) 1);
                    horState = 1;
                }
            }
        });
        // Flips the vertical flag the same way; two clicks bring it back to its first value.
        revertPicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verticalState == 1) {
                    revertPicOpen.setVisibility(View.GONE);
                    revertPicClose.setVisibility(View.VISIBLE);
                    cameraDevice.setVerticalRevert((byte) 0);
                    verticalState = 0;
                } else {
                    revertPicOpen.setVisibility(View.VISIBLE);
                    revertPicClose.setVisibility(View.GONE);
                    cameraDevice.setVerticalRevert((byte) 1);
                    verticalState = 1;
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Saves both flags in one write, then returns the original intent so the caller gets the
        // same device_id back.
        DBManager.getInstance(this).updateDevice(cameraDevice);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
