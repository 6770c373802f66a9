/*
 * Guides the user through joining a camera's Wi-Fi hotspot and binding that camera as the only
 * saved device. The button, or a "type" extra of "1" at creation, opens or skips to the system
 * Wi-Fi settings; onActivityResult then checks the current SSID and either offers to quit or
 * starts a poll thread that repeatedly calls device.searchDevice while the phone stays on the
 * hotspot. The SDK reports results through SearchDevice, which takes the first one, resolves the
 * password and opens a connection on conDevice. CallBack_Event then saves the pairing and
 * finishes, or resets the screen. The flags threadStatus, exitStatus, deviceFound and wifiPage are
 * shared by the UI thread, the poll thread and SDK callbacks and carry the state between these
 * steps.
 */
package com.dalvevel.tony.smarthouse.activity.connect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.manager.ThreadPoolProxyFactory;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.Utils;

import tony.netsdk.Device;
import tony.netsdk.IAVListener;
import tony.netsdk.NetStruct;

public class APConnectGuideActivity extends BaseActivity implements IAVListener {

    /**
     * Two SDK handles, both registered with this activity as listener: device only runs searches,
     * conDevice holds the connection to the found camera. CallBack_Event tells conDevice's events
     * apart by comparing UserId with its camera handle.
     */
    private Device device = null;
    private Device conDevice = null;
    private String deviceUid = null;
    private String devicePwd = null;
    private int deviceType = -1;
    /**
     * Keeps the poll loop in onActivityResult running while true. SearchDevice, CallBack_Event,
     * onDestroy and the timeout path clear it, and a new poll thread is started only while it is
     * false.
     */
    private boolean threadStatus = false;
    private LinearLayout wait_dialog = null;
    /**
     * False while a search or connection is under way; during that time the back key is swallowed
     * and CallBack_Event acts on events.
     */
    private boolean exitStatus = true;
    /**
     * Budget of half-second ticks for one search; 60 ticks give roughly 30 seconds before the poll
     * loop gives up.
     */
    private int count = 60;
    /**
     * Set just before the Wi-Fi settings page is opened and cleared in onActivityResult, so each
     * return from that page is handled once and other results are ignored.
     */
    private boolean wifiPage = false;
    private SharedPreferences sp = null;
    private Button connectBtn = null;
    private WifiManager wm = null;
    /**
     * Lets SearchDevice act only on the first result it receives after a search is started.
     */
    private boolean deviceFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apconnect_guide);

        setStatusBar();
        setToolBar(0, R.string.guide_camera_connect, 1);

        initData();
        initView();

        // With extra "type" equal to "1" the screen goes straight into the searching state and
        // handles the current network as if returning from the Wi-Fi page, without opening
        // settings first.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("type").equals("1")) {
            wait_dialog.setVisibility(View.VISIBLE);
            headImageView.setVisibility(View.GONE);
            exitStatus = false;
            connectBtn.setEnabled(false);
            wifiPage = true;
            onActivityResult(0, 0, null);
        }

    }

    private void initData() {
        wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        sp = getApplication().getSharedPreferences("Wifi_Device", Context.MODE_PRIVATE);

        device = new Device();
        // Both handles report to this activity, so every callback below can come from either of
        // them.
        device.regAVListener(this);
        conDevice = new Device();
        conDevice.regAVListener(this);
    }

    private void initView() {
        connectBtn = findViewById(R.id.apconn_guide_btn);
        wait_dialog = findViewById(R.id.wait_dialog);
        wait_dialog.setVisibility(View.GONE);

        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wifiPage = true;
                LogUtil.e("wifiPage: " + wifiPage);
                wm.getConnectionInfo();
                // Any earlier connection is dropped before a new attempt, so stale events from it
                // cannot match conDevice's handle later; only a positive handle is destroyed.
                if (conDevice.getCameraHandle() > 0) {
                    conDevice.destroyDev();
                }

                wait_dialog.setVisibility(View.VISIBLE);
                headImageView.setVisibility(View.GONE);
                exitStatus = false;
                connectBtn.setEnabled(false);
                toWifiSetPage();
            }
        });
    }

    /**
     * Resets deviceFound and opens the system Wi-Fi settings with request code 0. The result
     * reaches onActivityResult, which acts only because every caller sets wifiPage first. The pool
     * task just hops back to the UI thread, where startActivityForResult must run.
     */
    public void toWifiSetPage() {
        deviceFound = false;

        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivityForResult(intent, 0);
                    }

                });

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While exitStatus is false, back shows the Searching toast and is consumed, so the
        // activity cannot be left mid-search by that key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitStatus) {
                ToastUtils.getInstance().showToast(this, R.string.Searching);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing threadStatus ends the poll loop at its next check. The SDK handles are
        // unregistered, destroyed and nulled on a pool thread, each guarded against being already
        // null.
        threadStatus = false;
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                if (conDevice != null) {
                    conDevice.unregAVListener(APConnectGuideActivity.this);
                    conDevice.destroyDev();
                    conDevice = null;
                }
                if (device != null) {
                    device.unregAVListener(APConnectGuideActivity.this);
                    device.destroyDev();
                    device = null;
                }

            }

        });

    }

    @Override
    public void AudioDataCB(long UserId, byte[] pcmData, int size) {

    }

    @Override
    public void VideoDataCB(long handle, byte[] h264Data) {

    }

    /**
     * Acts only while a search is running and only for conDevice's handle. Code 100 stores the
     * pairing and finishes with RESULT_OK, code 11 shows the bound-by-another-phone toast and
     * forgets the stored password, code 10 shows the timeout toast; each of the three stops the
     * poll loop, and other codes are ignored.
     */
    @Override
    public void CallBack_Event(long UserId, long type) {
        LogUtil.e("aaaa CallBack_Event type: "+type);
        if (!exitStatus && UserId == conDevice.getCameraHandle()) {
            if (type == 100) {
                SharedPreferences.Editor editor = sp.edit();
                WifiInfo wi = wm.getConnectionInfo();
                // The value is stored under the current SSID as uid_password_type; for example uid
                // ABC, password 123 and type 2 give "ABC_123_2", which SearchDevice later splits
                // on "_" to recover the password.
                editor.putString(wi.getSSID(), deviceUid + "_" + devicePwd + "_" + deviceType);
                LogUtil.e(wi.getSSID() + ":::: " + deviceUid + "_" + deviceType);
                editor.commit();
                threadStatus = false;

                // The device table is emptied before the insert, so it ends up holding only this
                // camera, marked online.
                DBManager.getInstance(this).deleteAllList();
                CameraDevice cd = new CameraDevice();
                cd.setDeviceId(deviceUid);
                cd.setDevicePassword(devicePwd);
                cd.setDeviceType(deviceType + "");
                cd.setNickName(getString(R.string.Camera));
                cd.setOnLineStatus(1);
                DBManager.getInstance(this).insertDevice(cd);
LogUtil.e("aaaaaaaaaaaaaaa");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("bbbbbbbbbbbbbbbb");
                        wait_dialog.setVisibility(View.GONE);
                        connectBtn.setEnabled(true);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                // Set on the callback thread, so it can take effect before the UI runnable above
                // has run finish.
                exitStatus = true;
            } else if (type == 11) {
                LogUtil.e("0000 param call!!!!");
                threadStatus = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("2222 param call!!!!");
                        ToastUtils.getInstance().showToast(APConnectGuideActivity.this, R.string.The_device_has_been_bound_by_another_phone);

                        // The saved entry for this SSID is removed, so a later search will not
                        // reuse a password that this code has just been refused.
                        DBManager.getInstance(APConnectGuideActivity.this).deleteAllList();
                        SharedPreferences.Editor editor = sp.edit();
                        WifiInfo wi = wm.getConnectionInfo();
                        editor.remove(wi.getSSID());
                        editor.commit();
                        wait_dialog.setVisibility(View.GONE);
                        headImageView.setVisibility(View.VISIBLE);
                        connectBtn.setEnabled(true);
                        exitStatus = true;
                    }
                });
                LogUtil.e("1111 param call!!!!");
            } else if (type == 10) {
                threadStatus = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.getInstance().showToast(APConnectGuideActivity.this, R.string.connect_timeout);
                        wait_dialog.setVisibility(View.GONE);
                        headImageView.setVisibility(View.VISIBLE);
                        connectBtn.setEnabled(true);
                        exitStatus = true;
                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.e("aaa wifiPage: " + wifiPage);
    }

    @Override
    public void SearchDevice(byte[] data, int terminalCount) {
        LogUtil.e("SearchDevice threadStatus: " + threadStatus + ", terminalCount: " + terminalCount + ", deviceFound: " + deviceFound);

        // Only the first result is handled; clearing threadStatus stops further searches, so the
        // poll loop ends after its current sleep.
        if (!deviceFound) {
            threadStatus = false;
            deviceFound = true;

            // The raw record is parsed into uid, sub_uid and device_type; trim also strips NUL
            // padding in the byte arrays, since those characters sort below space.
            NetStruct.sdk_search_info_t ssi = new NetStruct.sdk_search_info_t(data);

            WifiInfo wi = wm.getConnectionInfo();
            sp.edit();
            // Looks up the uid_password_type string saved for the current SSID, or "" if nothing
            // was saved.
            String str = sp.getString(wi.getSSID(), "");
            LogUtil.e("zg : " + wi.getSSID());
            deviceUid = (new String(ssi.uid)).trim();
            devicePwd = (new String(ssi.sub_uid)).trim();
            deviceType = ssi.device_type;

            // A masked password means the device is already bound; use the one stored for this hotspot and device.
            // With none stored ("") the search ends here, and the screen is ready for another.
            if (devicePwd.indexOf("*") >= 0) {
                if (TextUtils.isEmpty(str)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.getInstance().showToast(APConnectGuideActivity.this, R.string.The_device_has_been_bound_by_another_phone);
                            wait_dialog.setVisibility(View.GONE);
                            headImageView.setVisibility(View.VISIBLE);
                            connectBtn.setEnabled(true);
                            exitStatus = true;
                        }
                    });
                    return;
                } else {
                    String[] array = str.split("_");
                    // The stored password is used only if the entry starts with this uid. For
                    // example, str "ABC_123_2" with deviceUid "ABC" gives devicePwd "123"; an
                    // entry for another uid leaves the masked password in place.
                    if (array.length >= 2 && str.startsWith(deviceUid + "_"))
                        devicePwd = array[1];
                }
            }

            conDevice.setData(deviceUid);
            // Connection progress and outcome arrive later through CallBack_Event. A negative
            // return shows a failure toast and ends the search, as the poll loop has stopped.
            long ret = conDevice.creatDev(devicePwd);
            LogUtil.e("deviceType: " + deviceType + ", deviceUid: " + deviceUid);
            if (ret < 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.getInstance().showToast(APConnectGuideActivity.this, R.string.Device_failure);
                        wait_dialog.setVisibility(View.GONE);
                        headImageView.setVisibility(View.VISIBLE);
                        connectBtn.setEnabled(true);
                        exitStatus = true;
                    }
                });
            }
        }
    }

    /**
     * Bottom-anchored dialog shown when the phone is not on a device hotspot: confirm finishes
     * with RESULT_OK and an empty Intent, cancel drops any connection and reopens the Wi-Fi
     * settings. It is shown only if the dialog has a window.
     */
    public void show() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        TextView tip = view.findViewById(R.id.btn_tip);
        tip.setText(getResources().getString((R.string.Device_hotspot_is_not_connected_whether_to_exit_the_search)));
        TextView exit = view.findViewById(R.id.btn_exit);
        exit.setText(getResources().getString(R.string.ensure));
        Button cancel = view.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.cancel));
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LogUtil.e("abcdefgh");
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Re-armed before reopening settings so the next return is checked again by
                // onActivityResult.
                wifiPage = true;
                if (conDevice.getCameraHandle() > 0) {
                    conDevice.destroyDev();
                }

                toWifiSetPage();
            }

        });
        dialog.setContentView(view);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.y = 20;
            w.setAttributes(lp);
            dialog.show();
        }
    }

    /**
     * The request and result codes are ignored; only wifiPage decides whether to act. If the SSID
     * lacks the substring expected by whichever Utils check is true, the user is asked whether to
     * quit; otherwise a poll thread starts unless one is already marked running.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (wifiPage) {
            wifiPage = false;

            WifiInfo wi = wm.getConnectionInfo();
            System.out.println("wi: " + wi.getSSID());
            System.out.println("test:" + (Utils.isXingweilai(this) && wi.getSSID().indexOf("55") < 0));
            if ((Utils.isOnecam(this) && wi.getSSID().indexOf("Onecam_") < 0) || (Utils.isXingweilai(this) && wi.getSSID().indexOf("HOW") < 0)) {
                show();

            } else {
                LogUtil.e("threadStatus: " + threadStatus);
                if (!threadStatus) {
                    LogUtil.e("1111 threadStatus: " + threadStatus);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.e("aaaaaa threadStatus: " + threadStatus);
                            LogUtil.e("cccccccc threadStatus: " + threadStatus);
                            boolean findNet = false;

                            // Each new poll starts with a fresh budget and marks itself running
                            // before the loop condition is first read.
                            count = 60;
                            threadStatus = true;
                            LogUtil.e("2222 threadStatus: " + threadStatus);
                            deviceFound = false;
                            // On the hotspot each pass searches and then waits four ticks (2 s);
                            // off it, one tick. Staying on the hotspot from 60, count drops by 4
                            // per pass and reaches 0 after 15 passes, about 30 s, when the timeout
                            // branch below ends the loop.
                            while (threadStatus) {
                                WifiInfo wi = wm.getConnectionInfo();
                                boolean longSleep = false;
                                LogUtil.e("33333333 threadStatus: " + threadStatus);
                                if ((Utils.isOnecam(APConnectGuideActivity.this) && wi.getSSID().indexOf("Onecam_") >= 0) || (Utils.isXingweilai(APConnectGuideActivity.this) && wi.getSSID().indexOf("HOW") >= 0)) {
                                    findNet = true;
                                    LogUtil.e("start search Device!!");
                                    deviceFound = false;
                                    device.searchDevice();
                                    longSleep = true;

                                    if (count == 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.getInstance().showToast(APConnectGuideActivity.this, R.string.not_found_device_search_again);
                                                exitStatus = true;
                                                headImageView.setVisibility(View.VISIBLE);
                                                connectBtn.setEnabled(true);
                                                wait_dialog.setVisibility(View.GONE);
                                            }
                                        });
                                        break;
                                    }
                                } else if (findNet) {
                                    // Left the device hotspot: send the user back to the Wi-Fi settings
                                    findNet = false;
                                    // findNet is reset first, so leaving the hotspot triggers this
                                    // return to settings once, not on every later pass while off
                                    // it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            wifiPage = true;
                                            threadStatus = false;
                                            if (conDevice.getCameraHandle() > 0) {
                                                conDevice.destroyDev();
                                            }
                                            wait_dialog.setVisibility(View.VISIBLE);
                                            headImageView.setVisibility(View.GONE);
                                            connectBtn.setEnabled(false);
                                            toWifiSetPage();
                                        }
                                    });
                                }
                                try {
                                    LogUtil.e("444444 sleep");
                                    if (longSleep) {
                                        for (int i = 0; i < 4; i++) {
                                            count--;
                                            Thread.sleep(500);
                                        }
                                    } else {
                                        count--;
                                        Thread.sleep(500);
                                    }


                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                LogUtil.e("555555555 count: " + count);
                                // Both the found-device path and the timeout path end here; the UI
                                // runnable also clears threadStatus, so a later return from
                                // settings can start a new poll thread.
                                if (count <= 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.getInstance().showToast(APConnectGuideActivity.this, R.string.not_found_device_search_again);
                                            exitStatus = true;
                                            threadStatus = false;
                                            headImageView.setVisibility(View.VISIBLE);
                                            connectBtn.setEnabled(true);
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
    }

}
