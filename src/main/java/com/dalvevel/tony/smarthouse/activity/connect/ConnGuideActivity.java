/*
 * Guides the user through resetting a camera, then hands off to a Wi-Fi setup screen or an
 * access-point setup screen, chosen by the "opeatorType" extra, and passes that screen's result
 * back to its caller. A checkbox must be ticked before the next button enables; next() then checks
 * the Wi-Fi connection, runtime permissions and GPS before launching the child screen with request
 * code 0. A worker thread started in onStart polls the current SSID and asks an SDK Device to
 * search. SearchDevice opens a connection to the device it finds, and CallBack_Event handles the
 * result: it saves the device to SharedPreferences and the database, or resets the UI.
 * threadStatus, exitStatus, count and both Device fields are shared by the UI thread, the worker
 * and the SDK callbacks.
 */
package com.dalvevel.tony.smarthouse.activity.connect;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.manager.ThreadPoolProxyFactory;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.NetworkUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.Utils;

import tony.netsdk.Device;
import tony.netsdk.IAVListener;
import tony.netsdk.NetStruct;

/**
 * 连接向导界面：提示重置相机，然后进入WIFI配置或AP连接界面，并搜索设备
 */

public class ConnGuideActivity extends BaseActivity implements IAVListener{
    private TextView guide_conn_tip_tv = null;
    /**
     * 0 selects the Wi-Fi route in next() and any other value selects the access-point route; it
     * is read from the "opeatorType" extra in initData.
     */
    private int type = 0;
    private AnimationDrawable animationDrawable;

    private CheckBox box;
    private Button button;
    private TextView hearVoiceTv;
    private TextView guide_ap_conn_ev;
    /**
     * Device used only for searching; it is created by the onStart worker and released in
     * onDestroy.
     */
    private Device device = null;
    /**
     * Device created for the found UID in SearchDevice; its listener receives the connection
     * events handled by CallBack_Event.
     */
    private Device conDevice = null;
    private Intent intent;

    //搜索到的设备帐密
    private String deviceUid = null;
    private String devicePwd = null;
    private int deviceType = -1;
    /**
     * Preferences file "Wifi_Device", keyed by the SSID string from WifiInfo.getSSID(); each value
     * has the form uid_password_type.
     */
    SharedPreferences sp = null;
    private ImageView resetIv;
    /**
     * Keeps the onStart search loop running while true. It is cleared when a device is found, on
     * connection events and in onDestroy, and clearing it also makes SearchDevice handle only its
     * first result.
     */
    private boolean threadStatus = false;
    /**
     * Progress overlay for search and connection; every finishing path hides it again.
     */
    private LinearLayout wait_dialog = null;

    //搜索状态，为false时拦截返回事件
    private boolean exitStatus = true;
    /**
     * Remaining search budget in 500 ms ticks, so 60 is about 30 seconds; a pass spent on the
     * camera network costs 4 ticks.
     */
    private int count = 60;
    /**
     * Set when the Wi-Fi settings screen is opened, so the next onStart checks the SSID again.
     */
    private boolean wifiPage = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conn_guide);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setStatusBar();

        setToolBar(0,R.string.guide_camera_connect,1);

        initView();
        initData();
        // sp is assigned after initView and initData; neither reads it, and the callbacks that use
        // it only run later.
        sp = getApplication().getSharedPreferences("Wifi_Device", MODE_PRIVATE);

    }

    private void initView() {
        box = findViewById(R.id.set_devices_box);
        button = findViewById(R.id.conn_guide_btn);

        hearVoiceTv = findViewById(R.id.not_heard_voice_tv);
        guide_ap_conn_ev = findViewById(R.id.guide_ap_conn_ev);
        resetIv = findViewById(R.id.reset_iv);
        // The background must be set before getBackground() is cast, so reset_anim has to be an
        // animation-list drawable or the cast fails.
        resetIv.setBackgroundResource(R.drawable.reset_anim);
        animationDrawable = (AnimationDrawable) resetIv.getBackground();
        wait_dialog = findViewById(R.id.wait_dialog);
        wait_dialog.setVisibility(View.GONE);

        guide_conn_tip_tv = findViewById(R.id.guide_conn_tip_tv);
        String tipText = getString(R.string.guide_connect_tip) + " " + getString(R.string.guide_connect_tip_1);
        SpannableString spannableString = new SpannableString(tipText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        // The span starts at the first string's length, so the joining space and the second string
        // are drawn red. For example, with lengths 10 and 5 the text is 16 chars long and the span
        // covers indexes 10 through 15.
        spannableString.setSpan(colorSpan, getText(R.string.guide_connect_tip).length(), spannableString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        guide_conn_tip_tv.setText(spannableString);
    }

    private void initData() {
        // The isRunning check keeps a running animation from being restarted.
        if (animationDrawable != null && !animationDrawable.isRunning()){
            animationDrawable.start();
        }
        intent = getIntent();
        box.setText(R.string.wait_point_out_voice);
        // The next button is usable only while the checkbox is ticked.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    button.setEnabled(true);
                }else {
                    button.setEnabled(false);

                }
            }
        });

        hearVoiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConnGuideActivity.this, NotHeardActivity.class);
                intent.putExtra("message_type", "reset");
                startActivity(intent);

            }
        });

        // A missing extra defaults to 0, which is the Wi-Fi route.
        type = getIntent().getIntExtra("opeatorType",0);
        guide_ap_conn_ev.setVisibility(View.GONE);


        // The toolbar's head image always cancels and closes the screen, while the hardware back
        // key can be blocked by exitStatus.
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * Compares dotted numeric versions. It returns 1 when n is newer than o, -1 when n is older, 0
     * when they are equal, and -2 when either string is not digits separated by single dots. Extra
     * trailing segments count only if they are non-zero, so ("9.0", "9") gives 0 while ("8.0",
     * "8.0.1") gives 1.
     */
    public static int compareVersions(String o, String n) {
        String regex = "[0-9]+(\\.[0-9]+)*";
        o = o.trim();
        n = n.trim();
        if (!o.matches(regex) || !n.matches(regex))
            return -2;
        String[] oldVals = o.split("\\.");
        String[] newVals = n.split("\\.");
        int oldLen = oldVals.length;
        int newLen = newVals.length;
        int maxLen;
        if (oldLen > newLen)
            maxLen = oldLen;
        else
            maxLen = newLen;

        // Walks up to the longer length; the first shared position whose segments differ decides
        // the result.
        for(int i = 0; i < maxLen; i++) {
            if (i < oldLen && i < newLen) {
                int oldInt = Integer.parseInt(oldVals[i]);
                int newInt = Integer.parseInt(newVals[i]);
                if (oldInt > newInt)
                    return -1;
                if (oldInt < newInt)
                    return 1;
            } else {
                // Past the end of the shorter array, the longer version wins only if one of its
                // remaining segments is above zero.
                if (oldLen > newLen) {
                    int result = 0;
                    for (int j = i; j < oldLen; j++) {
                        if (Integer.parseInt(oldVals[j]) > 0)
                            result = -1;
                    }
                    return result;
                } else if (oldLen < newLen) {
                    int result = 0;
                    for (int j = i; j < newLen; j++) {
                        if (Integer.parseInt(newVals[j]) > 0)
                            result = 1;
                    }
                    return result;
                }
            }
        }
        // Reached only when both arrays have the same length and every segment matches.
        return 0;
    }

    private boolean checkGpsIsOpen() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being on does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Picks the permission set by system version: all three at 9.0 or higher, Wi-Fi state plus
     * coarse location at 8.0 or higher, and Wi-Fi state alone otherwise. At the first missing
     * permission it requests the whole set with request code 0 and returns false, so next() stops
     * and the user taps again after granting.
     */
    private boolean checkPermission() {
        String perm_1 = Manifest.permission.ACCESS_WIFI_STATE;
        String perm_2 = Manifest.permission.ACCESS_COARSE_LOCATION;
        String perm_3 = Manifest.permission.ACCESS_FINE_LOCATION;
        String perm_bar[] = new String[] {perm_1};
        String perm_coa[] = new String[] {perm_1, perm_2};
        String perm_fine[] = new String[] {perm_1, perm_2, perm_3};

        String version = Utils.getSystemVersion();
        PackageManager packageManager = this.getPackageManager();
        String pkgName = this.getPackageName();

        // A result of 0 or 1 means version is at least 9.0; "10" gives 1. A version that fails the
        // pattern gives -2 and so ends up in the Wi-Fi-state-only branch.
        if (compareVersions("9.0", version) >= 0) {
            for (String str : perm_fine) {
                int result = ActivityCompat.checkSelfPermission(this, str);
                LogUtil.e("result: " + result);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, perm_fine, 0);
                    return false;
                }
            }
        } else if (compareVersions("8.0", version) >= 0) {
            for (String str : perm_coa) {
                int result = ActivityCompat.checkSelfPermission(this, str);
                LogUtil.e("result: " + result);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, perm_coa, 0);
                    return false;
                }
            }
        } else {
            for (String str : perm_bar) {
                int result = ActivityCompat.checkSelfPermission(this, str);
                LogUtil.e("result: " + result);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, perm_bar, 0);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Handler for the next button. For type 0 it needs a connected Wi-Fi and granted permissions,
     * then opens ConnWifiActivity; other types open APConnectGuideActivity. Every child uses
     * request code 0, which onActivityResult forwards and CallBack_Event closes with
     * finishActivity(0).
     */
    public void next(View view) {
        if (type == 0) {
            NetworkUtils networkUtils = new NetworkUtils(this);
            boolean isWifiConnected = networkUtils.isWifiConnected();
            if (isWifiConnected) {
                LogUtil.e(this,"wifi is Connected");
                if (checkPermission()) {
                    String version = Utils.getSystemVersion();
                    // On 8.0 or later with GPS off, a dialog offers location settings or manual
                    // entry instead of opening ConnWifiActivity directly.
                    if (compareVersions("8.0", version) >= 0 && !checkGpsIsOpen()) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.remind)
                                .setMessage(R.string.Is_the_wifi_name_automatically_obtained)
                                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.Yes_go_to_set, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Opening location settings does not continue the flow;
                                        // the user must tap next again afterwards.
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.No_fill_in_manually, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getApplicationContext(), ConnWifiActivity.class);
                                        // This launch carries the extra "manually" = 1, which the
                                        // direct launch below does not.
                                        intent.putExtra("manually", 1);
                                        startActivityForResult(intent, 0);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        Intent intent = new Intent(this, ConnWifiActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
            } else {
                // Without Wi-Fi the Wi-Fi route goes no further than this toast.
                ToastUtils.getInstance().showToast(this, R.string.network_wifi_not_connected);
            }
        } else {
            Intent intent = new Intent(this, APConnectGuideActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // While exitStatus is false, back only shows a toast and returns false without calling
            // super, so the activity stays open.
            if(!exitStatus) {
                ToastUtils.getInstance().showToast(this, R.string.Searching);
                return false;
            }

            // Otherwise the caller receives RESULT_CANCELED before the default back handling
            // closes the screen.
            if(keyCode == KeyEvent.KEYCODE_BACK)
                setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode,event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing threadStatus ends the search loop. The Device teardown runs on the pool thread,
        // connection device first and then search device, each unregistered before destroyDev.
        threadStatus = false;
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                if (conDevice != null) {
                    conDevice.unregAVListener(ConnGuideActivity.this);
                    conDevice.destroyDev();
                    conDevice = null;
                }

                if (device != null) {
                    device.unregAVListener(ConnGuideActivity.this);
                    device.destroyDev();
                    device = null;
                }

            }
        });

        // Stops the reset animation started in initData.
        if (animationDrawable != null && animationDrawable.isRunning()){
            animationDrawable.stop();
        }
    }

    @Override
    public void CallBack_Event(long UserId, long type) {
        LogUtil.e("aaaa CallBack_Event type: " + type);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        LogUtil.e(" curWifi: " + wi.getSSID());

        if (type == 100) {
            SharedPreferences.Editor editor = sp.edit();
            WifiManager wm1 = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            wi = wm1.getConnectionInfo();

            //将设备信息存放至SP中
            editor.putString(wi.getSSID(), deviceUid + "_" + devicePwd + "_" + deviceType);

            LogUtil.e(wi.getSSID() +":::: "+ deviceUid + "_" + deviceType);

            editor.commit();
            //连接成功多线程退出
            threadStatus = false;
            //取消注册设备的回调函数
            conDevice.unregAVListener(this);

            //并在数据库中写入数据
            DBManager.getInstance(this).deleteAllList();
            // The saved record always gets the Camera string as nickname and online status 1.
            CameraDevice cd = new CameraDevice();
            cd.setDeviceId(deviceUid);
            cd.setDevicePassword(devicePwd);
            cd.setDeviceType(deviceType + "");
            cd.setNickName(getString(R.string.Camera));
            cd.setOnLineStatus(1);
            DBManager.getInstance(this).insertDevice(cd);

            //弹出并退出相关界面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wait_dialog.setVisibility(View.GONE);
                    button.setEnabled(true);
                    // finishActivity(0) closes the child started with request code 0 before this
                    // screen finishes.
                    ConnGuideActivity.this.finishActivity(0);
                    ConnGuideActivity.this.finish();
                }
            });
            // This line runs on the callback thread, unlike the view changes posted just above.
            exitStatus = true;

        } else if (type == 11) {
            //设备已被其他手机绑定
            threadStatus = false;
            // This branch destroys the connection device right away, while the 100 branch only
            // unregisters it and leaves destroyDev to onDestroy.
            conDevice.unregAVListener(this);
            conDevice.destroyDev();
            conDevice = null;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.getInstance().showToast(getApplicationContext(), R.string.The_device_has_been_bound_by_another_phone);
                    DBManager.getInstance(ConnGuideActivity.this).deleteAllList();
                    SharedPreferences.Editor editor = sp.edit();
                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    WifiInfo wi = wm.getConnectionInfo();
                    // Removing the SSID entry drops the stored password, so a later masked
                    // password in SearchDevice has no stored value to use in its place.
                    editor.remove(wi.getSSID());
                    editor.commit();
                    //工作完毕关闭对话框，并切换按钮的可点击状态
                    wait_dialog.setVisibility(View.GONE);
                    headImageView.setVisibility(View.VISIBLE);
                    button.setEnabled(true);

                    exitStatus = true;
                }
            });
        } else if (type == 10) {
            //连接超时
            threadStatus = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On timeout the connection device is not unregistered here; onDestroy
                    // releases it.
                    ToastUtils.getInstance().showToast(getApplicationContext(), R.string.connect_timeout);
                    wait_dialog.setVisibility(View.GONE);
                    headImageView.setVisibility(View.VISIBLE);
                    button.setEnabled(true);
                    exitStatus = true;
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (wifiPage) {
            wifiPage = false;
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            if ((Utils.isOnecam(this) && wi.getSSID().indexOf("Onecam_") < 0 )
                    || (Utils.isXingweilai(this) && wi.getSSID().indexOf("HOW") < 0)) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                wifiPage = true;
            } else {
                // Worker thread: it creates the search Device, then, while threadStatus holds,
                // searches whenever the phone is on the expected network. It sleeps 2 s after a
                // search and 0.5 s otherwise.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

                        device = new Device();
                        device.regAVListener(ConnGuideActivity.this);
                        boolean findNet = false;
                        while (threadStatus) {
                            WifiInfo wi = wm.getConnectionInfo();
                            boolean longSleep = false;
                            if ((Utils.isOnecam(ConnGuideActivity.this) && wi.getSSID().indexOf("Onecam_") >= 0)
                                    || (Utils.isXingweilai(ConnGuideActivity.this) && wi.getSSID().indexOf("HOW") >= 0)) {
                                findNet = true;
                                device.searchDevice();
                                longSleep = true;
                                // This catches only count being exactly 0 before sleeping; the
                                // count <= 0 check after the sleep covers the other cases. For
                                // example, staying on the camera network costs 4 ticks per pass,
                                // so 60 runs out after 15 passes, about 30 s.
                                if (count == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.getInstance().showToast(getApplicationContext(), R.string.not_found_device_search_again);
                                            exitStatus = true;
                                            //工作完毕关闭对话框，并切换按钮的可点击状态
                                            headImageView.setVisibility(View.VISIBLE);
                                            button.setEnabled(true);
                                            wait_dialog.setVisibility(View.GONE);
                                        }
                                    });
                                    return;
                                }
                            } else {
                                // When the phone leaves the camera network after being on it,
                                // Wi-Fi settings open, and resetting findNet makes this happen
                                // once per loss.
                                if (findNet) {
                                    findNet = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                            startActivity(intent);
                                            wifiPage = true;
                                        }
                                    });
                                }
                            }

                            try {
                                if (longSleep) {
                                    for (int j = 0; j < 4; j ++) {
                                        count --;
                                        Thread.sleep(500);
                                    }
                                } else {
                                    count --;
                                    Thread.sleep(500);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The budget also runs out while off the camera network, at one tick
                            // per 500 ms pass.
                            if (count <= 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.getInstance().showToast(getApplicationContext(), R.string.not_found_device_search_again);
                                        exitStatus = true;
                                        //工作完毕关闭对话框，并切换按钮的可点击状态
                                        headImageView.setVisibility(View.VISIBLE);
                                        button.setEnabled(true);
                                        wait_dialog.setVisibility(View.GONE);
                                    }
                                });
                                break;
                            }
                        }
                    }


                }).start();

            }

        }
    }


    @Override
    public void VideoDataCB(long handle, byte[] h264Data) {

    }

    @Override
    public void AudioDataCB(long UserId, byte[] pcmData, int size) {

    }
    /**
     * Search result from the SDK. threadStatus is cleared first, so only the first result is used
     * and the worker loop stops.
     */
    @Override
    public void SearchDevice(byte[] bytes, int len) {
        if (threadStatus) {
            threadStatus = false;
            device.unregAVListener(ConnGuideActivity.this);
            NetStruct.sdk_search_info_t ssi = new NetStruct.sdk_search_info_t(bytes);

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            SharedPreferences.Editor editor = sp.edit();
            String savedInfo = sp.getString(wi.getSSID(), "");
            LogUtil.e("zg : " + wi.getSSID());

            // trim() removes every char at or below U+0020 at both ends, which drops the NUL
            // padding from the fixed-size struct arrays.
            deviceUid = new String(ssi.uid).trim();
            devicePwd = new String(ssi.sub_uid).trim();
            deviceType = ssi.device_type;

            //如果是*号，则用原本保存的密码进行连接
            if (devicePwd.indexOf("*") >= 0) {
                if (savedInfo == null) {
                    ToastUtils.getInstance().showToast(this, R.string.The_device_has_been_bound_by_another_phone);
                    return;
                }
                String array[] = savedInfo.split("_");
                if (array.length >= 2) {
                    devicePwd = array[1];
                }
            }

            conDevice = new Device(deviceUid);
            conDevice.regAVListener(ConnGuideActivity.this);

            // A negative return only shows a toast; otherwise the outcome arrives later through
            // CallBack_Event.
            long ret = conDevice.creatDev(devicePwd);
            LogUtil.e("deviceType: " + deviceType + ", deviceUid: " + deviceUid);
            if(ret < 0){
                ToastUtils.getInstance().showToast(this,R.string.Device_failure);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //把下一个界面的结果 resultCode 传回给上一个界面
        setResult(resultCode,data);

        finish();
    }
}
