/*
 * Toggles a single LED full-power setting and reports it back to the caller. The starting state
 * comes from the boolean extra "led_full_power_state", false when absent, and decides which of the
 * on/off icons is visible. The launching intent is reused as the result and set as an OK result
 * both at start and after every tap. The caller therefore receives the current state whenever the
 * activity ends, even with no tap.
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

public class CameraLEDSettingsActivity extends BaseActivity{

    private ImageView powersetOpen,powersetClose;
    private RelativeLayout fullPowerLayout;
    private Intent intent;
    private Boolean isOpen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_led_setting);
        setStatusBar();
        setToolBar(0,R.string.camera_led,1);
        intent=getIntent();
        isOpen=intent.getBooleanExtra("led_full_power_state",false);
        initView();
        initData();
    }

    private void initView(){
        powersetOpen=findViewById(R.id.full_power_set_btn_open);
        powersetClose=findViewById(R.id.full_power_set_btn_off);
        fullPowerLayout=findViewById(R.id.full_power_layout);
    }

    private void initData(){
        powersetOpen.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        powersetClose.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        fullPowerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOpen){
                    powersetOpen.setVisibility(View.GONE);
                    powersetClose.setVisibility(View.VISIBLE);
                    isOpen=false;
                }else{
                    powersetOpen.setVisibility(View.VISIBLE);
                    powersetClose.setVisibility(View.GONE);
                    isOpen=true;
                }
                // Taps do not finish the activity; the result is refreshed each time so the last
                // toggle wins.
                intent.putExtra("led_full_power_state",isOpen);
                setResult(RESULT_OK,intent);
            }
        });
        //设置完成后返回
        intent.putExtra("led_full_power_state",isOpen);
        setResult(RESULT_OK,intent);

    }
}
