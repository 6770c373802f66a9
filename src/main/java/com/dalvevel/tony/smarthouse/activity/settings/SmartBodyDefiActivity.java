/*
 * Shows and edits a camera's intrusion-alarm settings: a motion (PIR) switch with a 1s/5s/10s stay
 * time, and a tamper (pull-down) switch. initView binds the widgets, then initData loads the
 * CameraDevice record named by the "device_id" extra and draws both switches from its stored
 * pirState and tamperState bytes. Each toggle or radio choice updates the local field and the
 * in-memory cameraDevice together. The record is written back through DBManager.updateDevice in
 * onBackPressed, which also returns RESULT_OK to the caller.
 */
package com.dalvevel.tony.smarthouse.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.Utils;

import tony.netsdk.Device;

/**
 * 智能入侵报警
 */

public class SmartBodyDefiActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout smartBodyDifyLayout, stayLayout, pirLayout;
    private RelativeLayout smartBodyLayout, pullDownLayout , autoAlarmLayout, alarmModeLayout, catchPicLayout;
    private TextView autoAlarmTime, alarmModeTv, catchNumTv, stayTv, pullDownTV=null;
    private LinearLayout smartBodyAlphaLayout;
    private boolean isSmartBodyDifyOpen, isPullDownDifyOpen;
    private Button smartBodySetFinish;
    private Device device;
    private Intent intent;
    private String deviceId;
    private RadioGroup radioGroup;
    private RadioButton tenRb, fiveRb, oneRb;
    /**
     * Working copy of the device's motion setting: 0 means off, and 1, 2 and 3 mean on with a 1s,
     * 5s and 10s stay time.
     */
    private byte pirState;
    /**
     * Working copy of the tamper switch; only 1 is drawn as on, and any other value is drawn as
     * off.
     */
    private byte tamperState;
    private ImageView smartBodyOpen, smartBodyClose, pullDownOpen, pullDownClose;
    /**
     * Holds every edit made on this screen until onBackPressed writes it back to the database.
     */
    private CameraDevice cameraDevice;
    private LinearLayout smart_pull_down_layout=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_body_dify);
        setStatusBar();
        setToolBar(0, R.string.alarm_seting, 1);
        // initView must run first, because initData reads and wires the widgets it binds.
        initView();
        initData();
    }

    private void initView() {
        smartBodyDifyLayout = findViewById(R.id.smart_body_dify_layout);
        smartBodyLayout = findViewById(R.id.smart_body_layout);
        pullDownLayout = findViewById(R.id.pull_down_layout);

        autoAlarmTime = findViewById(R.id.auto_alarm_time);

        smartBodyOpen = findViewById(R.id.mode_smart_body_dify_open);
        smartBodyClose = findViewById(R.id.mode_smart_body_dify_off);
        pullDownOpen = findViewById(R.id.mode_pull_down_dify_open);
        pullDownClose = findViewById(R.id.mode_pull_down_dify_off);


        autoAlarmLayout = findViewById(R.id.auto_alarm_layout);
        alarmModeLayout = findViewById(R.id.alarm_mode_layout);
        alarmModeTv = findViewById(R.id.alarm_mode);
        catchPicLayout = findViewById(R.id.catch_pic_layout);
        catchNumTv = findViewById(R.id.catch_num_tv);

        smartBodySetFinish = findViewById(R.id.smart_body_settings_finish);

        smartBodyAlphaLayout = findViewById(R.id.smart_body_set_layout);
        stayLayout = findViewById(R.id.stay_layout);
        pirLayout = findViewById(R.id.pir_layout);

        radioGroup = findViewById(R.id.stay_group);
        tenRb = findViewById(R.id.ten_rb);
        fiveRb = findViewById(R.id.five_rb);
        oneRb = findViewById(R.id.one_rb);

        stayTv = findViewById(R.id.stay_time);
        pullDownTV = findViewById(R.id.smart_pull_down_tv);
        smart_pull_down_layout = findViewById(R.id.smart_pull_down_layout);

        smartBodyAlphaLayout.setVisibility(View.GONE);

        if(isSmartBodyDifyOpen){
            smartBodyAlphaLayout.setVisibility(View.VISIBLE);
        }else{
            smartBodyAlphaLayout.setVisibility(View.GONE);
        }

        // The pull-down label and row are made visible only when Utils.isAnba returns true;
        // otherwise they keep their layout visibility.
        if(Utils.isAnba(SmartBodyDefiActivity.this)){
            pullDownTV.setVisibility(View.VISIBLE);
            smart_pull_down_layout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        intent = getIntent();
        deviceId = intent.getStringExtra("device_id");
        // The stored record is looked up by the "device_id" extra, and its values seed both
        // switches.
        cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);

        pirState = cameraDevice.getPirState();
        tamperState = cameraDevice.getTamperState();

        LogUtil.e("initData pirState = "+ pirState+",tamperState = "+tamperState);

        LogUtil.e("pirState = "+ pirState);

        smartBodyDifyLayout.setOnClickListener(this);
        pullDownLayout.setOnClickListener(this);
        autoAlarmLayout.setOnClickListener(this);

        alarmModeLayout.setOnClickListener(this);
        catchPicLayout.setOnClickListener(this);

        smartBodyLayout.setOnClickListener(this);
        smartBodySetFinish.setOnClickListener(this);

        // Draws the saved PIR state. Zero hides the stay-time panel. For example, a stored 2 shows
        // the open icon, checks the 5s button and sets the label to "5s". A value above 3 shows
        // the switch as open but checks no button.
        if(pirState == 0){
            smartBodyOpen.setVisibility(View.GONE);
            smartBodyClose.setVisibility(View.VISIBLE);
            pirLayout.setVisibility(View.GONE);
        }else {
            smartBodyOpen.setVisibility(View.VISIBLE);
            smartBodyClose.setVisibility(View.GONE);
            pirLayout.setVisibility(View.VISIBLE);
            if(pirState == 1){
                oneRb.setChecked(true);
                stayTv.setText("1s");
            }else if(pirState == 2){
                fiveRb.setChecked(true);
                stayTv.setText("5s");
            }else if(pirState == 3){
                tenRb.setChecked(true);
                stayTv.setText("10s");
            }
        }

        // Drawn from the stored tamperState; a value of 0 or 2 both show the closed icon.
        if(tamperState == 1){
            pullDownOpen.setVisibility(View.VISIBLE);
            pullDownClose.setVisibility(View.GONE);
        }else{
            pullDownOpen.setVisibility(View.GONE);
            pullDownClose.setVisibility(View.VISIBLE);

        }

        // The listener is attached after the saved option has been checked above, so restoring the
        // stored state does not write anything back to cameraDevice.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps the chosen button to the PIR code and stores it on cameraDevice: ten_rb to
                // 3, five_rb to 2 and one_rb to 1. The label changes to match.
                switch (checkedId){
                    case R.id.ten_rb:
                        tenRb.setChecked(true);
                        pirState = 3;
                        stayTv.setText("10s");
                        cameraDevice.setPirState((byte)3);
                        break;
                    case R.id.five_rb:
                        fiveRb.setChecked(true);
                        pirState = 2;
                        stayTv.setText("5s");
                        cameraDevice.setPirState((byte)2);
                        break;
                    case R.id.one_rb:
                        oneRb.setChecked(true);
                        pirState = 1;
                        stayTv.setText("1s");
                        cameraDevice.setPirState((byte)1);
                        break;
                    // Any other id is treated as the 10s option, code 3.
                    default:
                        tenRb.setChecked(true);
                        pirState = 3;
                        stayTv.setText("10s");
                        cameraDevice.setPirState((byte)3);
                        break;
                }
            }
        });

        // This replaces the listener set on smartBodyLayout earlier in initData. From here on,
        // taps on that row are handled here, not by onClick.
        smartBodyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Turning motion detection on always starts at the 10s option, code 3, whatever
                // stay time was chosen before it was switched off.
                if(pirState == 0){
                    LogUtil.e("pirState  0" + pirState);
                    smartBodyOpen.setVisibility(View.VISIBLE);
                    smartBodyClose.setVisibility(View.GONE);
                    pirLayout.setVisibility(View.VISIBLE);
                    pirState = 3;
                    tenRb.setChecked(true);
                    stayTv.setText("10s");
                    cameraDevice.setPirState((byte)3);
                }else {
                    LogUtil.e("pirState = " + pirState);
                    smartBodyOpen.setVisibility(View.GONE);
                    smartBodyClose.setVisibility(View.VISIBLE);
                    pirState = 0;
                    cameraDevice.setPirState((byte)0);
                    pirLayout.setVisibility(View.GONE);
                    LogUtil.e("stayLayout.visibility" + stayLayout.getVisibility() + radioGroup.getVisibility());

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.auto_alarm_layout:
                Intent alarmTimeIntent = new Intent();
                startActivity(alarmTimeIntent);
                break;
            case R.id.alarm_mode_layout:
                Intent alarmModeIntent = new Intent(this, AlarmModeActivity.class);
                String alarmMode = alarmModeTv.getText().toString();
                alarmModeIntent.putExtra("alarm_mode", alarmMode);
                startActivityForResult(alarmModeIntent, 0);
                break;
            case R.id.catch_pic_layout:
                Intent catchPicIntent = new Intent(this, CatchNumActivity.class);
                String catchNum = catchNumTv.getText().toString();
                startActivityForResult(catchPicIntent, 1);
                break;
            case R.id.smart_body_settings_finish:
                finish();
                break;
            case R.id.pull_down_layout:

                // Flips the tamper switch between 1 and 0 and stores it on cameraDevice. The case
                // then falls through to default, which only breaks.
                if(tamperState == 1){
                    pullDownOpen.setVisibility(View.GONE);
                    pullDownClose.setVisibility(View.VISIBLE);
                    tamperState = 0;
                    cameraDevice.setTamperState(tamperState);
                }else{
                    pullDownOpen.setVisibility(View.VISIBLE);
                    pullDownClose.setVisibility(View.GONE);
                    tamperState = 1;
                    cameraDevice.setTamperState(tamperState);
                }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are applied. Request 0 fills the alarm-mode text from
        // "alarm_mode", and request 1 fills the capture count from "catch_num".
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 0:
                    String alarmMode = data.getStringExtra("alarm_mode");
                    alarmModeTv.setText(alarmMode);
                    break;
                case 1:
                    String catchNum = data.getStringExtra("catch_num");
                    catchNumTv.setText(catchNum);
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Saves the edited record before leaving. It returns the intent this screen was started
        // with, so the caller gets its own extras back with RESULT_OK.
        DBManager.getInstance(this).updateDevice(cameraDevice);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
