/*
 * Displays details of one stored camera device: its id from the "device_id" extra, two version
 * strings read from the database record for that id, an empty device type and the phone's current
 * time zone. initView binds the text views and captures the intent that initData reads, so the two
 * must run in that order.
 */
package com.dalvevel.tony.smarthouse.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;

import java.util.TimeZone;

public class DeviceInfoActivity extends BaseActivity {

    private TextView serialNo,mcuVersion,firmWearVersion,deviceType,timeZone;
    private Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        setStatusBar();
        setToolBar(0,R.string.devices_info,1);
        initView();
        initData();
    }

    private void initView(){
        serialNo=findViewById(R.id.device_serial_no_tv);
        mcuVersion=findViewById(R.id.mcu_version_tv);
        firmWearVersion=findViewById(R.id.firmwear_version_tv);
        deviceType=findViewById(R.id.device_type_tv);
        timeZone=findViewById(R.id.time_zone_tv);
        intent=getIntent();
    }

    private void initData(){
        String deviceId=intent.getStringExtra("device_id");
        serialNo.setText(deviceId);
        // initData expects queryDevice to return a record for this id, since its getters are
        // called directly on the result.
        CameraDevice cameraDevice=DBManager.getInstance(this).queryDevice(deviceId);
        String softwearVersion=cameraDevice.getDeviceVersion();
        // The hardware version fills the MCU field and the device version fills the firmware
        // field.
        String mcu=cameraDevice.getHardWearVersion();
        mcuVersion.setText(mcu);
        firmWearVersion.setText(softwearVersion);
        deviceType.setText("");
        timeZone.setText(getCurrentTimeZone());
    }
    // 获取当前时区
    private static String getCurrentTimeZone(){
        // Uses the phone's default zone, not one from the device record. Because daylight is
        // false, it always shows the short standard-time name, whether or not daylight saving is
        // in effect.
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }
}
