package com.dalvevel.tony.smarthouse.activity.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;

import tony.netsdk.NetStruct;
import tony.netsdk.netapi;

public class RecordTimeActivity extends BaseActivity {
    private RadioGroup modeGroup;
    private EditText allTimeEt;
    private EditText alarmTimeEt;
    private String deviceId;
    private long msgHandle;
    private CameraDevice cameraDevice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_time);
        setStatusBar();
        setToolBar(0, R.string.record_time, 1);
        modeGroup = findViewById(R.id.record_mode_rg);
        allTimeEt = findViewById(R.id.record_all_time_et);
        alarmTimeEt = findViewById(R.id.record_alarm_time_et);
        deviceId = getIntent().getStringExtra("device_id");
        msgHandle = getIntent().getLongExtra("msg_handle", 1);
        cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
        modeGroup.check(cameraDevice.getRecordMode() == 0 ? R.id.record_mode_timed_rb : R.id.record_mode_event_rb);
        allTimeEt.setText(String.valueOf(cameraDevice.getRecordAllTime()));
        alarmTimeEt.setText(String.valueOf(cameraDevice.getRecordAlarmTime()));
    }

    private int readSeconds(EditText editText) {
        String text = editText.getText().toString();
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    @Override
    public void onBackPressed() {
        NetStruct.sdk_record_cfg_t recordCfg = new NetStruct.sdk_record_cfg_t();
        recordCfg.mode = (byte) (modeGroup.getCheckedRadioButtonId() == R.id.record_mode_timed_rb ? 0 : 1);
        recordCfg.all_times = readSeconds(allTimeEt);
        recordCfg.alarm_times = readSeconds(alarmTimeEt);
        byte[] param = new byte[NetStruct.sdk_record_cfg_t.structSize()];
        recordCfg.copt_data_to_arry(param);
        netapi.SetParam(msgHandle, NetStruct.SDK_PARAM_RECORD, NetStruct.SDK_PARAM_SET, param, NetStruct.sdk_record_cfg_t.structSize());
        cameraDevice.setRecordMode(recordCfg.mode);
        cameraDevice.setRecordAllTime(recordCfg.all_times);
        cameraDevice.setRecordAlarmTime(recordCfg.alarm_times);
        DBManager.getInstance(this).updateDevice(cameraDevice);
        super.onBackPressed();
    }
}
