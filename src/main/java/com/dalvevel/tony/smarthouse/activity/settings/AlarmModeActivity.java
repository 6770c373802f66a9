/*
 * Lets the user pick one of two alarm modes and hands the choice back to the caller. onCreate
 * reads the current mode label from the launching intent. initView binds the two rows and the two
 * check icons, and initData marks the current mode and installs the row listeners. A tap updates
 * the icons, writes the chosen label into that same intent under "alarm_mode", sets it as an OK
 * result and closes, so the caller gets back its own extras plus the new mode.
 */
package com.dalvevel.tony.smarthouse.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;

public class AlarmModeActivity extends BaseActivity{

    private LinearLayout catchLayout,picRecordingLayout;
    private ImageView alarmSelected,alarmNotSelected;
    private Intent intent;
    private String alarmMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_mode);
        setStatusBar();
        setToolBar(0,R.string.alarm_mode,1);
        intent=getIntent();
        alarmMode=intent.getStringExtra("alarm_mode");
        initView();
        initData();
    }

    private void initView(){
        catchLayout=findViewById(R.id.alarm_mode_catch_layout);
        picRecordingLayout=findViewById(R.id.alarm_mode_pic_recording_layout);
        alarmSelected=findViewById(R.id.alarm_mode_select);
        alarmNotSelected=findViewById(R.id.alarm_mode_not_select);
    }
    private void initData(){
        // The mode is matched by its localized label text, so a missing extra or any other string
        // selects the second mode's icon.
        if(getResources().getString(R.string.catch_pic).equals(alarmMode)){
            setSelectedMode(true);
        }else{
            setSelectedMode(false);
        }
        catchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedMode(true);
                alarmMode=getResources().getString(R.string.catch_pic);
                intent.putExtra("alarm_mode",alarmMode);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        picRecordingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedMode(false);
                alarmMode=getResources().getString(R.string.picture_recording);
                intent.putExtra("alarm_mode",alarmMode);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * true shows alarmSelected for the first mode and false shows alarmNotSelected for the second;
     * exactly one of the two icons is visible after each call.
     */
    private void setSelectedMode(boolean modeCatch){
        if(modeCatch){
            alarmSelected.setVisibility(View.VISIBLE);
            alarmNotSelected.setVisibility(View.GONE);
        }else{
            alarmSelected.setVisibility(View.GONE);
            alarmNotSelected.setVisibility(View.VISIBLE);
        }
    }
}
