/*
 * Connects to the device named by the start Intent's "deviceId", using its "password", and once
 * the device reports connection it writes the phone's current UTC hour offset into the device's
 * time parameters. It then stops itself through a Handler message. onDestroy clears pending
 * messages, unregisters this listener and destroys the device.
 */
package com.dalvevel.tony.smarthouse.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.dalvevel.tony.smarthouse.util.LogUtil;

import java.util.TimeZone;

import tony.netsdk.Device;
import tony.netsdk.IAVListener;
import tony.netsdk.NetStruct;
import tony.netsdk.netapi;

public class SetTimeZoneService extends Service implements IAVListener {
    private Device device;
    private String deviceId;
    private String password;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            password = intent.getStringExtra("password");
            device = new Device(deviceId);
            device.regAVListener(this);
            device.creatDev(password);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (device != null) {
            device.unregAVListener(this);
            device.destroyDev();
            device = null;
        }
    }

    @Override
    public void CallBack_Event(long UserId, long type) {
        // 100: 设备连接成功
        if (type == 100L) {
            // The offset is derived again at each connection event, so it follows the phone's
            // current default time zone.
            setZone(getHourOffset(getTimeZone()));
            if(handler != null){
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void VideoDataCB(long iUserID, byte[] pData) {

    }

    @Override
    public void AudioDataCB(long UserID, byte[] buff, int len) {

    }

    @Override
    public void SearchDevice(byte[] pDevInfo, int iTotalDev) {

    }

    private void setZone(int hours) {
        byte[] buff = new byte[16];
        NetStruct.sdk_date_t calendar = new NetStruct.sdk_date_t();
        // The offset is stored in seconds, e.g. 8 hours gives 28800 and -5 gives -18000; whole
        // hours only, so half-hour zones lose their minutes.
        calendar.tzone = (3600 * hours);
        calendar.copt_data_to_arry(buff);
        if (device != null) {
            // 8204: 日期时间参数
            netapi.SetParam(device.getCameraHandle(), NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_SET, buff, NetStruct.sdk_date_t.structSize());
        }
    }

    private String getTimeZone() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    private int getHourOffset(String timeZone) {
        // Keeps the part before the colon and parses its last three characters, e.g. "GMT+08:00" →
        // "GMT+08" → "+08" → 8, and "GMT-05:00" → -5; a name such as "CST" fails to parse and
        // falls back to the raw offset, e.g. 19800000 ms / 3600000 = 5.
        timeZone = timeZone.split(":")[0];
        int length = timeZone.length();
        timeZone = timeZone.substring(length - 3);
        int time_value;
        try {
            time_value = Integer.parseInt(timeZone);
        } catch (NumberFormatException e) {
            // 名称中没有偏移量（如 "GMT"）时改用原始偏移
            time_value = TimeZone.getDefault().getRawOffset() / 3600000;
        }
        LogUtil.e("getTimeZone = " + time_value);
        return time_value;
    }

    /**
     * Created when the service is constructed, so it posts to the main looper; stopSelf therefore
     * runs from a queued message rather than inside CallBack_Event, and onDestroy then releases
     * the device.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    stopSelf();
                    break;
            }
        }
    };
}
