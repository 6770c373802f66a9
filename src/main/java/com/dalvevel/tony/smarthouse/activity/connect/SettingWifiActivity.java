/*
 * Shows an animated instruction and a checkbox that confirms the user heard the prompt; the next
 * button is enabled and disabled with that checkbox. Next passes the phone port from the launching
 * intent to AddSearchActivity and closes this screen. On destroy the animation stops and
 * ConnDevService is stopped, so leaving by next or by back ends that service.
 */
package com.dalvevel.tony.smarthouse.activity.connect;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.service.ConnDevService;

/**
 * 操作说明
 */

public class SettingWifiActivity extends BaseActivity{

    private AnimationDrawable animationDrawable;

    private Button button;
    private CheckBox box;
    private ImageView setWifiIv;
    private TextView heardWifiTv;

    private Intent intent;
    /**
     * Port passed on to AddSearchActivity; it falls back to a fixed default when the launching
     * intent has none.
     */
    private int phonePort;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi);
        setStatusBar();
        setToolBar(0,R.string.setting_wifi,1);
        initView();
        initData();

    }

    private void initView() {
        intent = getIntent();
        box = findViewById(R.id.set_wifi_box);
        button = findViewById(R.id.set_wifi_btn);
        heardWifiTv = findViewById(R.id.not_heard_wifi_set_tv);
        setWifiIv = findViewById(R.id.set_wifi_iv);
        // The animation is set as the background so that getBackground returns it; initData starts
        // it.
        setWifiIv.setBackgroundResource(R.drawable.connect_wifi_anim);
        animationDrawable = (AnimationDrawable)setWifiIv.getBackground();

        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        phonePort = intent.getIntExtra("phone_port",10013);

        // Starts the animation only if it is not already running, so a second call does not
        // restart it.
        if (animationDrawable!=null && !animationDrawable.isRunning()){
            animationDrawable.start();
        }

        box.setText(R.string.heard);
        heardWifiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingWifiActivity.this,NotHeardActivity.class);
                // The "wifi" type selects NotHeardActivity's title and text for this step.
                intent.putExtra("message_type","wifi");
                startActivity(intent);
            }
        });
        box.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button follows the checkbox, and unticking disables it again.
                if (isChecked){
                    button.setEnabled(true);
                }else{
                    button.setEnabled(false);
                }
            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNextActivity();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animationDrawable!=null && animationDrawable.isRunning()){
            animationDrawable.stop();
        }
        // Runs on every destroy, including the one that follows finish in toNextActivity, so
        // ConnDevService is stopped whenever this screen goes away.
        stopSendMsg();
    }

    private void toNextActivity() {
        Intent intent = new Intent(SettingWifiActivity.this,AddSearchActivity.class);
        intent.putExtra("phone_port",phonePort);
        startActivity(intent);
        // Closing here leads to onDestroy, which stops the animation and the service.
        finish();
    }
    private void stopSendMsg(){
        Intent intent = new Intent(this, ConnDevService.class);
        stopService(intent);
    }

}
