/*
 * Settings screen for one networked camera: it opens or borrows a device connection, reads the
 * camera's state through netapi parameter calls, and edits its name, image flip, motion detection,
 * time zone, quiet hours, storage and firmware. Server calls go out through RequestApiDataUtils
 * and come back by apiName to onSuccess or onFailure. Device replies arrive in getParamCB,
 * setParamCB and CallBack_Event, and each decoded value is written to the cached CameraDevice row
 * and, through runOnUiThread or one of two Handlers, to the views. Setting taps other than removal
 * are ignored until getParamState is set, which happens when the wait overlay is hidden. A
 * firmware upgrade runs as a chain: downloadRequest, download progress polling, a confirm dialog,
 * startDownload, then install progress polling, with per-second watchdogs that end each phase on
 * timeout.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.activity.settings.AreaLayoutActivity;
import com.dalvevel.tony.smarthouse.activity.settings.CameraLEDSettingsActivity;
import com.dalvevel.tony.smarthouse.activity.settings.DeviceInfoActivity;
import com.dalvevel.tony.smarthouse.activity.settings.RecordTimeActivity;
import com.dalvevel.tony.smarthouse.activity.settings.SmartBodyDefiActivity;
import com.dalvevel.tony.smarthouse.activity.settings.StorageManageActivity;
import com.dalvevel.tony.smarthouse.activity.settings.TransferActivity;
import com.dalvevel.tony.smarthouse.activity.settings.VideoSettingsActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.bean.GetDeviceStatusBean;
import com.dalvevel.tony.smarthouse.bean.InterruptMsgBean;
import com.dalvevel.tony.smarthouse.bean.NeedUpgradeBean;
import com.dalvevel.tony.smarthouse.bean.UpgradeDataBean;
import com.dalvevel.tony.smarthouse.bean.UserDeviceInfo;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.manager.ThreadPoolProxyFactory;
import com.dalvevel.tony.smarthouse.tabview.CameraFragment;
import com.dalvevel.tony.smarthouse.util.CheckDevelopUtils;
import com.dalvevel.tony.smarthouse.util.DialogUtils;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.NetworkUtils;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ScreenManagerUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.Utils;
import com.dalvevel.tony.smarthouse.view.LoadingDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TimeZone;

import tony.netsdk.Device;
import tony.netsdk.IAVListener;
import tony.netsdk.NetStruct;
import tony.netsdk.ParamListener;
import tony.netsdk.netapi;

/**
 * Implements the click listener, the HTTP reply callback keyed by apiName, and the device event
 * and parameter callbacks. The video, audio, search and download-data callbacks have empty bodies;
 * only the event and parameter paths of the device are used.
 */
public class DeviceSettingsActivity extends BaseActivity implements View.OnClickListener,
        HttpResponceCallback, IAVListener, ParamListener {

    /**
     * Message codes for the upgrade handler: REQUEST_DOWNLOAD carries the upgrade-request result
     * in arg1, and DOWNLOAD_PROGRESS and UPGRADE_PROGRESS carry a percentage in arg1.
     */
    private static final int CONNECT_DEVICE_MSG = 2;
    private static final int REQUEST_DOWNLOAD = 1;
    private static final int DOWNLOAD_PROGRESS = 3;
    private static final int UPGRADE_PROGRESS = 4;
    private LinearLayout LEDLayout;
    private LinearLayout videoAndAudioLayout;
    private TextView currentNetworkName;
    private TextView currentPower;
    private TextView currentDeviceLight;
    private RelativeLayout deviceInfoLayout;
    private RelativeLayout userInfoLayout;
    private Button removeBtn;
    LinearLayout ll_set_info = null;
    LinearLayout wait_dialog = null;
    private TextView updateVersion;
    private ImageView updateDotsIv;
    private TextView weatherLatestVersion;
    private TextView curretVersion;
    /**
     * Public and static, so it is shared by every instance of this class. initView and onDestroy
     * reset it to false. It turns true on a type-100 device event, or at once when the P2P camera
     * is borrowed while already online. The upgrade entry in onClick refuses to start while it is
     * false.
     */
    public static boolean isOnline;
    /**
     * Runs the connection retry loop and two device notifications. The no-argument Handler binds
     * to the looper of the thread that builds the activity, so its messages are handled on the
     * main thread.
     */
    private Handler wakeUpHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ONLINE_MSG:
                    if (!isExit) {
                        // Gives up 60 s after requestTime, which is set by the device-record reply
                        // that starts this loop. Example: a first tick at t=0 reschedules at 5,
                        // 10, 15 s and so on; the first tick that finds more than 60000 ms elapsed
                        // shows the timeout toast, closes the loading dialog and stops
                        // rescheduling.
                        if (System.currentTimeMillis() - requestTime > 60000) {
                            ToastUtils.getInstance().showToast(getApplicationContext(), R.string.device_connect_out_of_time);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            break;
                        }
                        // Each 5 s tick registers both listeners and calls creatDev again with the
                        // password from the server record. This repeats until CallBack_Event sets
                        // isOnline, the activity exits, or the 60 s limit is hit.
                        if (!isOnline) {
                            wakeUpHandler.sendEmptyMessageDelayed(ONLINE_MSG, 5000);
                            device.regAVListener(DeviceSettingsActivity.this);
                            device.regParamListener(DeviceSettingsActivity.this);
                            device.creatDev(password);
                            LogUtil.e("createDev");
                        }
                    }
                    break;
                // Sent from the SDK_CMD_DISK_INFORM reply when a card answered. This flag is the
                // only gate for opening the storage screen.
                case 569: { // 存储卡信息已返回
                    hasSDCard = true;
                    break;
                }
                // Requests SDK_CMD_STATUS again. The reply lands in getParamCB, which refreshes
                // battery, signal and SSID and lifts the wait overlay.
                case 576: {
                    if (device != null) {
                        long handle = device.getCameraHandle();
                        netapi.GetParam(handle, NetStruct.SDK_CMD_STATUS, NetStruct.SDK_PARAM_GET, null, 0);
                    }
                    break;
                }

            }

        }
    };
    /**
     * Runs the firmware-upgrade state machine on the main thread. getParamCB and setParamCB turn
     * device replies into messages here, and the two watchdog codes repost themselves once a
     * second. It shares state with the click path: pb is the progress dialog, startTime and
     * upgradeStartTime are the clock bases, downComplete and upgradeComplete stop the watchdogs,
     * and isUpgrading is checked on back press.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // arg1 holds the device result or progress value. Watchdog messages are sent empty, so
            // their arg1 is 0 and their cases do not read it.
            int result = msg.arg1;
            LogUtil.e("msg.what = " + msg.what
                    + "msg.arg1 = " + msg.arg1);
            switch (msg.what) {
                // arg1 carries the result of the upgrade request, subtype 0 of SDK_CMD_UPGRAD. 0
                // starts progress polling, -30 gets its own toast about recording, and any other
                // value ends the upgrade as failed.
                case REQUEST_DOWNLOAD: {
                    if (result == 0) {
                        getDownloadProgress();
                        LogUtil.e("getDownloadProgress");
                    } else if (result == -30) {
                        if (pb != null && pb.isShowing()) {
                            pb.dismiss();
                        }
                        isUpgrading = false;
                        ToastUtils.getInstance().showToast(getApplicationContext(), R.string.recording_video_can_not_upgrade);
                        downComplete = true;
                    } else {
                        if (pb != null && pb.isShowing()) {
                            pb.dismiss();
                        }
                        isUpgrading = false;
                        ToastUtils.getInstance().showToast(getApplicationContext(), R.string.download_upgrade_data_failed);
                        downComplete = true;
                    }
                    break;
                }
                case DOWNLOAD_PROGRESS: {
                    if (System.currentTimeMillis() - startTime >= 240000 && System.currentTimeMillis() - startTime < 240020) {
                        if (pb != null && pb.isShowing()) {
                            pb.dismiss();
                            ToastUtils.getInstance().showToast(getApplicationContext(), R.string.download_upgrade_file_out_of_time);
                            downComplete = true;
                            requestStopUpgrade();
                        }
                        break;
                    }
                    // Download progress is a percentage from SDK_DOWNLOAD_PROGRESS. A negative
                    // value ends the download and asks the device to stop. 0 to 99 moves the bar.
                    // 100 or more marks the download done and asks the user to install. Example:
                    // replies 10, 55 and 100 give two bar updates and then the confirm dialog.
                    if (result < 0) {
                        if (pb != null && pb.isShowing()) {
                            pb.dismiss();
                        }
                        downComplete = true;
                        requestStopUpgrade();
                        ToastUtils.getInstance().showToast(getApplicationContext(), R.string.download_upgrade_data_failed);
                    } else if (result < 100 && result >= 0) {
                        pb.setProgress(result);
                    } else {
                        downComplete = true;
                        pb.setProgress(0);
                        if (pb != null && pb.isShowing()) {
                            pb.dismiss();
                        }
                        // Cancel sends the stop request to the device. Confirm starts the install
                        // phase on the same connection.
                        DialogUtils.getInstance().showDialog(DeviceSettingsActivity.this, new DialogUtils.CancelDialogCallback() {
                            @Override
                            public void exectCancel() {
                                requestStopUpgrade();
                            }
                        }, new DialogUtils.DialogCallback() {
                            @Override
                            public void exectEvent() {
                                // On confirm, the install is started with subtype 2 and polling
                                // switches to install progress. upgradeStartTime restarts the 60 s
                                // install watchdog.
                                isUpgrading = true;
                                upgradeStartTime = System.currentTimeMillis();
                                startDownload();
                                // The progress dialog from the download phase is reused with the
                                // install message. Dismissing it earlier did not discard the
                                // object, so show brings it back.
                                pb.setMessage(getResources().getString(R.string.update_data_loading));
                                pb.setCancelable(true);
                                pb.setCanceledOnTouchOutside(false);
                                pb.show();
                                getUpgradeProgress();
                                handler.sendEmptyMessageDelayed(REQUEST_UPGRADE_FILE, 1000);
                            }
                        });
                    }
                    break;
                }
                case UPGRADE_PROGRESS: {
                    if (System.currentTimeMillis() - startTime >= 120000 && System.currentTimeMillis() - startTime < 120020) {
                        if (pb != null && pb.isShowing()) {
                            isUpgrading = false;
                            pb.dismiss();
                            ToastUtils.getInstance().showToast(getApplicationContext(), R.string.upgrade_out_of_time);
                            upgradeComplete = true;
                            requestStopUpgrade();
                        }
                        break;
                    }
                    // Values at or above 99 count as finished; the -1 queued for 60 s is left to the
                    // install watchdog. The success branch only runs while the progress dialog is
                    // still showing, so a late reply after a timeout changes nothing.
                    if (result < 99 && result >= 0) {
                        pb.setProgress(result);
                    } else if (result >= 99) {
                        if (pb != null && pb.isShowing()) {
                            pb.dismiss();
                            updateDotsIv.setVisibility(View.INVISIBLE);
                            updateVersion.setText(getResources().getString(R.string.the_latest_version));
                            upgradeComplete = true;
                            ToastUtils.getInstance().showToast(getApplicationContext(), R.string.update_complete_restart);
                        }
                    }
                    break;
                }
                // Download watchdog, started by the confirm in onClick. It reposts itself every
                // second until downComplete is set. The elapsed-time check runs on every tick,
                // including the last one after downComplete turns true.
                case REQUEST_DOWN_FILE: {
                    if (!downComplete) {
                        LogUtil.e("request down file send message");
                        handler.sendEmptyMessageDelayed(REQUEST_DOWN_FILE, 1000);
                    }
                    LogUtil.e("REQUEST_DOWN_FILE time = " + (System.currentTimeMillis() - startTime) / 1000);
                    // Example: with a confirm at t=0, ticks come at 1, 2, 3 s and so on. The tick
                    // at about 121 s finds more than 120000 ms elapsed and aborts, unless a
                    // progress of 100 or a failure has already set downComplete and ended the
                    // ticks.
                    if (System.currentTimeMillis() - startTime > 120000) {
                        isUpgrading = false;
                        if (pb != null && pb.isShowing()) {
                            pb.dismiss();
                        }
                        requestStopUpgrade();
                        ToastUtils.getInstance().showToast(getApplicationContext(), R.string.download_upgrade_file_out_of_time);
                        downComplete = true;
                    }
                    break;
                }
                // Install watchdog: it ticks every second while upgradeComplete is false, and
                // aborts 60 s after upgradeStartTime, which is set when the install is confirmed.
                case REQUEST_UPGRADE_FILE:
                    if (!upgradeComplete) {
                        LogUtil.e("request upgrade file send message");
                        handler.sendEmptyMessageDelayed(REQUEST_UPGRADE_FILE, 1000);

                    }
                    LogUtil.e("REQUEST_UPGRADE_FILE time = " + (System.currentTimeMillis() - upgradeStartTime) / 1000);
                    if (System.currentTimeMillis() - upgradeStartTime > 60000) {
                        isUpgrading = false;
                        if (pb != null && pb.isShowing()) {
                            pb.dismiss();
                        }
                        requestStopUpgrade();
                        ToastUtils.getInstance().showToast(getApplicationContext(), R.string.upgrade_out_of_time);
                        upgradeComplete = true;

                    }
                    break;
            }
        }
    };
    private boolean isOpen = true;
    private RelativeLayout modeInterruptLayout;
    private ImageView modeInterruptOpen;
    private ImageView modeInterruptClose;
    /**
     * Mirrors the quiet-hours switch as shown. It is set from the get_msg_close_config reply and
     * flipped by taps on mode_interrupt_layout; those taps only change view visibility.
     */
    private Boolean isModeInterruptOpen = true;
    private View lineView;
    private LinearLayout devicesInterruptTimeSettings;
    private TextView selectTime;
    private String selectedWeek;

    private View infoView;

    private String accessToken;
    private String appId;

    private String wifiId = "";
    private ImageView batteryLevelIv;
    private ImageView wifiLevelIv;
    private String wifiName;
    private WifiManager wifiManager;

    private LinearLayout cameraLocLayout;
    private String password;
    private String userName;


    private String deviceUrl;
    /**
     * Static holders for the latest decoded device structs. Because they are static, every
     * instance of this activity shares them, so onDestroy sets each one back to null.
     */
    private static NetStruct.sdk_progress_t progress;
    private static NetStruct.sdk_device_info_t sdk_device_info_t;
    private static NetStruct.sdk_status_t sdk_status_t;
    private static NetStruct.sdk_upgrad_info_t upgrad;
    private static NetStruct.sdk_mcu_param_t mcu;
    private long upgradeStartTime;
    private long downTime;
    private long requestTime;
    private long startTime;
    private RelativeLayout storageManageLayout;
    private RelativeLayout reocrdTimeLayout;
    private RelativeLayout audioSettingLayout;
    private LoadingDialog dialog = null;
    /**
     * Holds either a shared connection borrowed from CameraFragment or P2PVideoActivity, or a
     * Device created by this screen. onDestroy compares by reference to tell the two apart before
     * it decides whether to call destroyDev.
     */
    public Device device;
    private static NetStruct.sdk_mirror_flip_t mirror;
    private String deviceId;
    private String firmwareVerion;
    private String descript;

    private static final int ONLINE_MSG = 5;
    private static final int REQUEST_DOWN_FILE = 6;
    private static final int REQUEST_UPGRADE_FILE = 7;
    private String device_type = "0";
    private String device_server;
    private String device_username;
    private String device_passwd;
    private String device_alias;
    private int timer = 0;
    private String nickName = "";
    private String token;
    private int battery = 0;
    private int wifi = 0;
    private int usb = 0;
    private String ssid = "";
    private String deviceServer;
    private TextView timeZoneTv;
    private int deviceType;
    private boolean isMirrorRevert;
    private boolean mcuOpen;
    private boolean isApMode;
    private boolean hasSDCard = false;
    private int fromView;
    private boolean loadingExit;
    private boolean isExit;
    private TextView deviceName;
    private RelativeLayout areaLayout;
    /**
     * Number of extra wakeups allowed while get_status keeps reporting status 2. onResume refills
     * it to 3 when it sends a new wakeup.
     */
    private int wakeupRetries = 3;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. 102 and 103 push the
     * stored motion and flip settings to the device, 104 applies a time zone, and 106 records
     * whether a transfer succeeded.
     */
    private static final int REQUEST_LED_POWER = 101;
    private static final int REQUEST_MCU_CODE = 102;
    private static final int REQUEST_MIRROR_REVERT = 103;
    private static final int REQUEST_AREA_STATUS = 104;
    private static final int REQUEST_BATTERY_STATUS = 105;
    private static final int REQUEST_TRANSFER_CODE = 106;
    private RelativeLayout nameLayout;
    private RelativeLayout videoSettingLayout;
    private RelativeLayout moveSettingLayout;
    private RelativeLayout doorUpdateLayout;
    private AlertDialog tipDialog = null;
    /**
     * Set only by a RESULT_OK from TransferActivity. It decides between RESULT_OK and
     * RESULT_CANCELED when the user leaves by the toolbar icon or the back key.
     */
    private boolean transferStatus = false;
    /**
     * Gate for onClick. It stays false until the wait overlay is hidden, which happens on a status
     * reply, an unbind reply, certain failures, or confirming the time dialog. While it is false,
     * every tap except the remove button returns at once.
     */
    private boolean getParamState = false;
    /**
     * One budget of 6 retries shared by wakeup failures and get_status failures. Each retry of
     * either kind spends one, so for example 4 wakeup failures and 2 status failures use it up.
     */
    private int netErrorCount = 6;
    private Intent intent;
    /**
     * Created on each upgrade confirm in onClick. The handler uses it for both the download bar
     * and the install bar.
     */
    private ProgressDialog pb = null;
    /**
     * Read from the intent with a default of 1. Only 0 allows renaming and the firmware upgrade.
     * Any other value hides the common settings, video and audio, info and update rows.
     */
    private int manageType;
    private boolean opeartorStatus = false;
    /**
     * Stop flags for the two watchdogs. Success, failure or timeout of a phase sets its flag, and
     * after that the watchdog stops reposting itself.
     */
    private boolean downComplete;
    private boolean upgradeComplete;
    /**
     * True until the first onResume has run, so the first resume does not send a wakeup on top of
     * the one initData sends.
     */
    private boolean bFirst = true;
    private AVLoadingIndicatorView liv = null;
    private static NetStruct.sdk_ircut_t irCut;
    /**
     * True from confirming an upgrade until a failure or timeout path clears it. While it is true,
     * onBackPressed asks the device to stop.
     */
    private boolean isUpgrading;
    private StringBuilder sb;

    /**
     * The token is read before initView because initView and initData send server requests with
     * it. initView must run before initData, since initData wires listeners on the views initView
     * finds and reads fromView and manageType from the intent.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        setStatusBar();
        setToolBar(0, R.string.settings, 1);
        token = UserPreferenceUtils.read("deviceToken", "");
        initView();
        initData();
    }

    private void initView() {
        // 初始化wifi管理器,方便获取当前正在连接的wifi名称
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // 获取当前正在连接的wifi名称
        WifiInfo info = wifiManager.getConnectionInfo();
        // wifiId becomes the phone's current SSID when on Wi-Fi, and the mobile-network label
        // otherwise.
        if (new NetworkUtils(this).isWifiConnected()) {
            wifiId = info != null ? info.getSSID() : null;
        } else {
            wifiId = getResources().getString(R.string.mobile_network);
        }
        batteryLevelIv = findViewById(R.id.icon_battary);
        wifiLevelIv = findViewById(R.id.icon_wifi);
        infoView = findViewById(R.id.common_info_view);
        selectTime = findViewById(R.id.selectTime);
        appId = UserPreferenceUtils.read("access_token", "");
        nameLayout = findViewById(R.id.devices_name_layout);
        deviceName = findViewById(R.id.device_name_tv);
        LEDLayout = findViewById(R.id.device_LED_layout);
        videoAndAudioLayout = findViewById(R.id.setting_video_audio_layout);
        videoSettingLayout = findViewById(R.id.device_video_layout);
        audioSettingLayout = findViewById(R.id.device_audio_layout);
        reocrdTimeLayout = findViewById(R.id.record_time_layout);
        storageManageLayout = findViewById(R.id.storage_manage_layout);
        moveSettingLayout = findViewById(R.id.device_move_test_layout);
        deviceInfoLayout = findViewById(R.id.device_info_layout);
        userInfoLayout = findViewById(R.id.user_info_layout);
        doorUpdateLayout = findViewById(R.id.device_system_update_layout);
        areaLayout = findViewById(R.id.device_area_layout);
        updateVersion = findViewById(R.id.update_device_version);
        updateDotsIv = findViewById(R.id.update_dots);
        cameraLocLayout = findViewById(R.id.device_location_layout);
        removeBtn = findViewById(R.id.setting_device_remove);
        lineView = findViewById(R.id.view);
        devicesInterruptTimeSettings = findViewById(R.id.devices_settings_interrupt_time);
        currentNetworkName = findViewById(R.id.devce_settings_network_name);
        currentPower = findViewById(R.id.device_current_battery_power);
        currentDeviceLight = findViewById(R.id.settings_device_camera_light);
        modeInterruptOpen = findViewById(R.id.mode_interrupt_btn_open);
        modeInterruptClose = findViewById(R.id.mode_interrupt_btn_off);
        timeZoneTv = findViewById(R.id.time_zone_tv);
        modeInterruptLayout = findViewById(R.id.mode_interrupt_layout);
        ll_set_info = findViewById(R.id.ll_set_info);
        // The loading overlay starts visible. getParamCB hides it and sets getParamState when the
        // first status reply arrives.
        ll_set_info.setEnabled(false);
        wait_dialog = findViewById(R.id.wait_dialog);
        wait_dialog.setVisibility(View.VISIBLE);
        liv = findViewById(R.id.avi);
        liv.show();
        intent = getIntent();
        // Intent extras: device_server becomes deviceUrl for every server call, and manage_type
        // defaults to 1. FromView 0 selects CameraFragment's shared connection and the server
        // wakeup path; any other value selects the P2PVideoActivity camera.
        deviceId = intent.getStringExtra("device_id");
        deviceUrl = intent.getStringExtra("device_server");
        manageType = intent.getIntExtra("manage_type", 1);
        fromView = intent.getIntExtra("FromView", 0);
        password = intent.getStringExtra("device_passwd");
        userName = UserPreferenceUtils.read("username", "");
        isApMode = intent.getBooleanExtra("isApMode", false);
        deviceType = intent.getIntExtra("device_type", 0);

        // The loading dialog is created only for user names other than this fixed one. For that
        // user, dialog stays null, and every later use of it checks for null first.
        if (!"10000000000".equals(userName)) {
            dialog = LoadingDialog.createDialog(this);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back on the loading dialog leaves with RESULT_CANCELED and the device id.
                    // Returning false still lets the dialog handle the key itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Intent intent = new Intent();
                        intent.putExtra("device_id", deviceId);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                    return false;
                }
            });
        }

        // The toolbar icon repeats onKeyDown's back handling, so both exits return the same device
        // id, nickname and result code.
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("device_id", deviceId);
                intent.putExtra("nick_name", nickName);
                if (transferStatus) {
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
            }
        });

        // With FromView 0, the screen asks the server for the quiet-hours config and the device
        // record. The record's reply supplies the password and type, starts the ONLINE_MSG retry
        // loop and sends the firmware query. Otherwise only the firmware query is sent, using the
        // type from the intent.
        if (fromView == 0) {
            // 免打扰设置
            RequestApiDataUtils.getInstance().getInterruptMsgConfig(deviceUrl, token, InterruptMsgBean.class, this);
            RequestApiDataUtils.getInstance().getDeviceInfor(deviceUrl, token, deviceId, UserDeviceInfo.class, this);

        } else {
            // Developer accounts query the sandbox channel and all others production. The same
            // check picks the OTA environment and the mode in downloadRequest.
            String env = CheckDevelopUtils.isDeveloper(userName) ? "sandbox" : "production";
            RequestApiDataUtils.getInstance().queryUpgradeFirmware("" + deviceType, env,
                    UpgradeDataBean.class, this);

        }
        isExit = false;
        isOnline = false;
        // With a password extra, the screen reuses a shared connection that is already online;
        // otherwise it builds its own Device. With a reused connection, the seven parameter reads
        // go out at once rather than waiting for CallBack_Event, which sends them for a new
        // connection.
        if (password != null) {
            boolean isConnect = false;
            if (fromView == 0) {
                if (CameraFragment.longConnectDevice != null) {
                    // Only a connection whose status is CAMERA_ONLINE is borrowed. Unlike the P2P
                    // branch, this one leaves isOnline false, and the upgrade entry checks that
                    // flag.
                    if (CameraFragment.longConnectDevice.getCameraStatus() == Device.CAMERA_ONLINE) {
                        CameraFragment.longConnectDevice.regAVListener(this);
                        CameraFragment.longConnectDevice.regParamListener(this);
                        isConnect = true;
                        device = CameraFragment.longConnectDevice;
                        long handle = device.getCameraHandle();
                        // Seven reads are sent: time zone, PIR and tamper, mirror and flip, device
                        // info, disk, recording, and status. Their replies come back through
                        // getParamCB, and the status reply is the one that lifts the wait overlay.
                        netapi.GetParam(handle, NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_PARAM_MCU, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_PARAM_MIRROR, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_CMD_DEVICE_INFO, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_CMD_DISK_INFORM, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_PARAM_RECORD, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_CMD_STATUS, NetStruct.SDK_PARAM_GET, null, 0);
                    }
                }
            } else {
                if (P2PVideoActivity.m_curCamera != null) {
                    if (P2PVideoActivity.m_curCamera.getCameraStatus() == Device.CAMERA_ONLINE) {
                        P2PVideoActivity.m_curCamera.regAVListener(this);
                        P2PVideoActivity.m_curCamera.regParamListener(this);
                        isConnect = true;
                        isOnline = true;
                        device = P2PVideoActivity.m_curCamera;
                        long handle = device.getCameraHandle();
                        netapi.GetParam(handle, NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_PARAM_MCU, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_PARAM_MIRROR, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_CMD_DEVICE_INFO, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_CMD_DISK_INFORM, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_PARAM_RECORD, NetStruct.SDK_PARAM_GET, null, 0);
                        netapi.GetParam(handle, NetStruct.SDK_CMD_STATUS, NetStruct.SDK_PARAM_GET, null, 0);
                    }
                }
            }
            if (!isConnect) {
                // This is a private connection. Listeners are registered before creatDev so the
                // online event, type 100 in CallBack_Event, reaches this screen. onDestroy
                // destroys this Device because it is not one of the shared ones.
                device = new Device(deviceId);
                device.regAVListener(this);
                device.regParamListener(this);
                device.creatDev(password);
            }
            if (Utils.isAPMode(this, "Onecam")||Utils.isAPMode(this, "HOW")) {
                audioSettingLayout.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
                doorUpdateLayout.setVisibility(View.GONE);
                removeBtn.setVisibility(View.GONE);
            }
            // These two rows are hidden for every device opened with a password, whatever the
            // AP-mode check above decided.
            audioSettingLayout.setVisibility(View.GONE);
            removeBtn.setVisibility(View.GONE);
        } else {
            // Without a password, the Device is only constructed here. No listener is registered
            // and creatDev is not called until the ONLINE_MSG loop, started by the device-record
            // reply, does both.
            device = new Device(deviceId);
        }
        if (Utils.isXingweilai(this)) {
            reocrdTimeLayout.setVisibility(View.GONE);
            moveSettingLayout.setVisibility(View.GONE);
        }
    }


    private void initData() {
        // zoneList is shared and filled once. The SDK_PARAM_TIME reply reads it.
        if (Utils.zoneList == null) {
            String[] zoneLists = getResources().getStringArray(R.array.zoneList);
            Utils.zoneList = Arrays.asList(zoneLists);
        }
        // In AP mode the name row gets no listener, so renaming cannot be started.
        if (!isApMode) {
            nameLayout.setOnClickListener(this);
        }
        LEDLayout.setOnClickListener(this);
        videoAndAudioLayout.setOnClickListener(this);
        videoSettingLayout.setOnClickListener(this);
        audioSettingLayout.setOnClickListener(this);
        reocrdTimeLayout.setOnClickListener(this);
        storageManageLayout.setOnClickListener(this);
        moveSettingLayout.setOnClickListener(this);
        cameraLocLayout.setOnClickListener(this);
        deviceInfoLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        removeBtn.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        doorUpdateLayout.setOnClickListener(this);
        modeInterruptLayout.setOnClickListener(this);
        devicesInterruptTimeSettings.setOnClickListener(this);
        currentDeviceLight.setText("开");
        // Only the FromView 0 path wakes the device through the server. Its success reply chains
        // into callGetDeviceStatus.
        if (fromView == 0) {
            RequestApiDataUtils.getInstance().wakeupDevice(deviceUrl, token, deviceId, CommonReturnBean.class, this);
        }
        // Loads the cached device row off the main thread. onDestroy asks the pool to remove this
        // runnable.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
    }
    /**
     * Back finishes with the device id and nickname. The result is RESULT_OK only when a transfer
     * succeeded, matching the toolbar icon's handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 按Back键时带回设备信息并结束页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("device_id", deviceId);
            intent.putExtra("nick_name", nickName);
            if (transferStatus) {
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Reads the cached CameraDevice on a pool thread, then fills the rows from it on the main
     * thread: update badge, battery, Wi-Fi, SSID, name and a default quiet-hours label. When no
     * row exists, only the manageType visibility rule below runs.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            CameraDevice cameraDevice = DBManager.getInstance(DeviceSettingsActivity.this).queryDevice(deviceId);
            if (cameraDevice != null) {
                final int needUpgrade = cameraDevice.getNeedUpgrade();
                final int wifiSingalLevel = cameraDevice.getWifiSingalLevel();
                device_server = cameraDevice.getDeviceServer();
                device_type = cameraDevice.getDeviceType();
                device_username = cameraDevice.getDeviceUsername();
                device_passwd = cameraDevice.getDevicePassword();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // needUpgrade 1 shows the dot. onClick later checks the dot's visibility
                        // to decide whether an upgrade is offered.
                        if (needUpgrade == 1) {
                            updateDotsIv.setVisibility(View.VISIBLE);
                            updateVersion.setText(getResources().getString(R.string.have_update_version));
                        } else {
                            updateDotsIv.setVisibility(View.GONE);
                            updateVersion.setText(getResources().getString(R.string.the_latest_version));
                        }
                        final int batteryLevel = cameraDevice.getBatteryLevel();
                        // The cache stores USB-powered devices as negative levels, so abs gives
                        // the percentage text while setBattery still gets the sign. Example: -80
                        // shows 80% with the USB icon.
                        currentPower.setText(Math.abs(batteryLevel) + "%");
                        setBattery(batteryLevel);
                        setWifiSignal(wifiSingalLevel);
                        String ssid = cameraDevice.getSsid();
                        currentNetworkName.setText(ssid);
                        String name = cameraDevice.getNickName();
                        // nickName is taken from the label text, so a missing name becomes the
                        // default string, and that string is also what is returned on exit.
                        deviceName.setText(TextUtils.isEmpty(name) ? getResources().getString(R.string.battery_door) : name);
                        nickName = deviceName.getText().toString();
                        if (TextUtils.isEmpty(cameraDevice.getInterruptTime())) {
                            // Default used when no quiet hours are stored. It must keep the "H:MM
                            // - H:MM" shape that showSelectTimeDialog splits.
                            selectTime.setText("8:00 - 20:00");
                        }
                    }
                });
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 管理类型非0时隐藏部分设置项
                    if (manageType != 0) {
                        findViewById(R.id.common_settings).setVisibility(View.GONE);
                        videoAndAudioLayout.setVisibility(View.GONE);
                        infoView.setVisibility(View.GONE);
                        doorUpdateLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    /**
     * Gives the phone's default zone as its short display name, without daylight saving.
     */
    private String getTimeZone() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Takes the whole-hour offset from a label such as GMT+08:00: splitting on ':' gives GMT+08,
     * and its last three characters, +08, parse to 8. GMT-05:30 gives -5, so minutes are dropped.
     * A part shorter than three characters before the first colon throws, and onActivityResult
     * swallows that.
     */
    private int getHourOffset(String timeZone) {
        String str_time = timeZone.split(":")[0];
        int len = str_time.length();
        String time = str_time.substring(len - 3);
        int time_zone = Integer.parseInt(time);
        LogUtil.e("getTimeZone = " + time_zone);
        return time_zone;
    }

    /**
     * Hours are scaled to seconds for the device. 8 becomes 28800 and is sent as SDK_PARAM_TIME.
     */
    private void setZone(int timezone) {
        byte[] param = new byte[16];
        NetStruct.sdk_date_t sdk_date_t = new NetStruct.sdk_date_t();
        sdk_date_t.tzone = timezone * 3600;
        sdk_date_t.copt_data_to_arry(param);
        if (device != null) {
            netapi.SetParam(device.getCameraHandle(), NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_SET, param, NetStruct.sdk_date_t.structSize());
        }
    }

    // 根据不同电量百分比设置不同电量图片
    private void setBattery(int batteryLevel) {
        // Maps a level to one of five icons. A negative level, which getParamCB uses for USB
        // power, gives power5. 0 to 19 gives power1, 20 to 50 power2, 51 to 75 power3, and 76 to
        // 100 power4. Above 100 the icon is left as it was.
        if (batteryLevel < 0) {
            batteryLevelIv.setImageResource(R.drawable.setting_icon_power5);
        } else if (batteryLevel < 20) {
            batteryLevelIv.setImageResource(R.drawable.setting_icon_power1);
        } else if (batteryLevel <= 50) {
            batteryLevelIv.setImageResource(R.drawable.setting_icon_power2);
        } else if (batteryLevel <= 75) {
            batteryLevelIv.setImageResource(R.drawable.setting_icon_power3);
        } else if (batteryLevel <= 100) {
            batteryLevelIv.setImageResource(R.drawable.setting_icon_power4);
        }
    }

    // 根据不同信号强度设置不同信号图片
    private void setWifiSignal(int wifiSingalLevel) {
        // Exactly 0 gives wifi0. 1 to 20 gives wifi4, 21 to 50 wifi3, 51 to 80 wifi2, and 81 to
        // 100 wifi1, so the icon number falls as the value rises. A negative value lands in the
        // wifi4 branch, and a value above 100 leaves the icon unchanged.
        if (wifiSingalLevel == 0) {
            wifiLevelIv.setImageResource(R.drawable.setting_icon_wifi0);
        } else if (wifiSingalLevel <= 20) {
            wifiLevelIv.setImageResource(R.drawable.setting_icon_wifi4);
        } else if (wifiSingalLevel <= 50) {
            wifiLevelIv.setImageResource(R.drawable.setting_icon_wifi3);
        } else if (wifiSingalLevel <= 80) {
            wifiLevelIv.setImageResource(R.drawable.setting_icon_wifi2);
        } else if (wifiSingalLevel <= 100) {
            wifiLevelIv.setImageResource(R.drawable.setting_icon_wifi1);
        }
    }

    /**
     * Listeners are registered again on every resume because onPause removes them. On a later
     * resume, but not the first, the wakeup budget is refilled and a new wakeup is sent, provided
     * opeartorStatus is false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (device != null) {
            device.regAVListener(this);
            device.regParamListener(this);
        }
        if (!opeartorStatus && !bFirst) {
            wakeupRetries = 3;
            RequestApiDataUtils.getInstance().wakeupDevice(deviceUrl, token, deviceId, CommonReturnBean.class, this);
        }
        bFirst = false;
    }

    /**
     * While paused, the device callbacks are detached, so replies that arrive in that time are not
     * seen by this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (device != null) {
            device.unregAVListener(this);
            device.unregParamListener(this);
        }
    }

    /**
     * 描述：OnClick响应事件.
     *
     * @param v view
     */
    @Override
    public void onClick(final View v) {
        // Before the first parameter load, only the remove button responds; every other tap
        // returns silently.
        if (!getParamState) {
            if (v.getId() != R.id.setting_device_remove) {
                return;
            }
        }
        switch (v.getId()) {
            case R.id.devices_name_layout:
                // Renaming is limited to manageType 0; any other value only logs.
                if (manageType != 0) {
                    LogUtil.e("managerType = " + manageType);
                } else {
                    AlertDialog.Builder build = new AlertDialog.Builder(this);
                    final View view = View.inflate(this, R.layout.dialog_set_nickname, null);
                    build.setView(view);
                    final AlertDialog dialog = build.create();
                    dialog.show();
                    final EditText inputNickName = view.findViewById(R.id.nickname_et);
                    TextView ensure = view.findViewById(R.id.ensure);
                    TextView cancel = view.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    ensure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // An empty name is rejected with a toast after the dialog has closed,
                            // so the user has to open it again.
                            if (TextUtils.isEmpty(inputNickName.getText().toString())) {
                                ToastUtils.getInstance().showToast(
                                        getApplicationContext(), R.string.input_device_nick_name);
                            } else {
                                nickName = inputNickName.getText().toString();
                                deviceName.setText(inputNickName.getText().toString());
                                LogUtil.e("deviceId = " + deviceId +
                                        "device_server" + device_server +
                                        "device_type = " + device_type);
                                // The label and nickName change at once. The database row is
                                // updated only when set_device_alias returns ret_code 0.
                                RequestApiDataUtils.getInstance().setDeviceAlias(
                                        deviceUrl,
                                        token,
                                        deviceId,
                                        nickName,
                                        CommonReturnBean.class,
                                        DeviceSettingsActivity.this
                                );
                            }
                        }
                    });
                }
                break;
            case R.id.device_LED_layout:
                Intent intent = new Intent(this, CameraLEDSettingsActivity.class);
                intent.putExtra("led_full_power_state", true);
                startActivityForResult(intent, REQUEST_LED_POWER);
                break;
            case R.id.device_video_layout:
                Intent videoIntent = new Intent(this, VideoSettingsActivity.class);
                videoIntent.putExtra("device_id", deviceId);
                startActivityForResult(videoIntent, REQUEST_MIRROR_REVERT);
                break;
            case R.id.device_move_test_layout:
                Intent moveIntent = new Intent(this, SmartBodyDefiActivity.class);
                moveIntent.putExtra("device_id", deviceId);
                startActivityForResult(moveIntent, REQUEST_MCU_CODE);
                break;
            case R.id.device_area_layout:
                // 区域布局
                Intent areaIntent = new Intent(this, AreaLayoutActivity.class);
                startActivityForResult(areaIntent, REQUEST_AREA_STATUS);
                break;
            case R.id.device_audio_layout:
                Intent transIntent = new Intent(this, TransferActivity.class);
                transIntent.putExtra("device_id", deviceId);
                transIntent.putExtra("device_server", deviceUrl);
                startActivityForResult(transIntent, REQUEST_TRANSFER_CODE);
                break;
            case R.id.record_time_layout:
                Intent recIntent = new Intent(this, RecordTimeActivity.class);
                recIntent.putExtra("device_id", deviceId);
                // The record and storage screens get the raw camera handle so they use this same
                // connection. device is set by the time any tap gets here, because every branch of
                // initView assigns it.
                recIntent.putExtra("msg_handle", device.getCameraHandle());
                startActivity(recIntent);
                break;
            case R.id.storage_manage_layout:
                // Until a disk reply has set hasSDCard, the tap shows a toast instead of opening
                // the screen.
                if (!hasSDCard) {
                    Toast.makeText(this, R.string.sd_card_exist, Toast.LENGTH_LONG).show();
                } else {
                    Intent storIntent = new Intent(this, StorageManageActivity.class);
                    storIntent.putExtra("device_id", deviceId);
                    storIntent.putExtra("msg_handle", device.getCameraHandle());
                    startActivity(storIntent);
                }
                break;
            case R.id.mode_interrupt_layout: // 免打扰开关
                if (isModeInterruptOpen) {
                    lineView.setVisibility(View.GONE);
                    devicesInterruptTimeSettings.setVisibility(View.GONE);
                    modeInterruptOpen.setVisibility(View.GONE);
                    modeInterruptClose.setVisibility(View.VISIBLE);
                    isModeInterruptOpen = false;
                } else {
                    lineView.setVisibility(View.VISIBLE);
                    devicesInterruptTimeSettings.setVisibility(View.VISIBLE);
                    modeInterruptOpen.setVisibility(View.VISIBLE);
                    modeInterruptClose.setVisibility(View.GONE);
                    isModeInterruptOpen = true;

                }
                break;
            case R.id.devices_settings_interrupt_time:
                showSelectTimeDialog(selectTime.getText().toString());
                break;
            case R.id.device_info_layout: // 设备信息
                Intent infoIntent = new Intent(this, DeviceInfoActivity.class);
                infoIntent.putExtra("device_id", deviceId);
                startActivity(infoIntent);
                break;
            // The user-info row falls through to the upgrade path, so both rows run the same
            // checks.
            case R.id.user_info_layout: // 用户信息
            case R.id.device_system_update_layout:
                // 系统升级
                if (manageType == 0) {
                    // An upgrade needs manageType 0, an online device and a visible update dot. A
                    // cached battery level from 1 to 15 stops it with a low-battery toast, while 0
                    // and negative USB levels pass.
                    if (!isOnline) {
                        ToastUtils.getInstance().showToast(getApplicationContext(), R.string.device_is_disconnected_can_not_update);
                    } else {
                        if (updateDotsIv.getVisibility() == View.VISIBLE) {
                            CameraDevice cameraDevice = DBManager.getInstance(this)
                                    .queryDevice(deviceId);
                            if (cameraDevice != null) {
                                int batteryLevel = cameraDevice.getBatteryLevel();
                                if (batteryLevel <= 15 && batteryLevel > 0) {
                                    ToastUtils.getInstance().showToast(getApplicationContext(), R.string.battery_level_low);
                                    return;
                                }
                            }
                            // firmwareVerion and descript come from the query_upgrade_firmware
                            // reply and are shown in the dialog. They are still null if that reply
                            // has not arrived yet.
                            DialogUtils.getInstance().showDialog(this, R.string.check_has_new_version, firmwareVerion, descript, new
                                            DialogUtils.CancelDialogCallback() {
                                                @Override
                                                public void exectCancel() {
                                                    requestStopUpgrade();
                                                }
                                            },
                                    new DialogUtils.DialogCallback() {
                                        @Override
                                        public void exectEvent() {
                                            // startTime is the clock base for the download
                                            // watchdog and the handler's timeout checks. The
                                            // request goes out before the dialog opens, and
                                            // REQUEST_DOWN_FILE starts ticking a second later.
                                            isUpgrading = true;
                                            startTime = System.currentTimeMillis();
                                            downloadRequest();
                                            pb = new ProgressDialog(DeviceSettingsActivity.this);
                                            pb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                            pb.setMessage(getResources().getString(R.string.update_version_loading));
                                            pb.setCancelable(true);
                                            pb.setCanceledOnTouchOutside(false);
                                            pb.show();
                                            pb.show();
                                            handler.sendEmptyMessageDelayed(REQUEST_DOWN_FILE, 1000);
                                        }
                                    });
                        } else {
                            ToastUtils.getInstance().showToast(getApplicationContext(), R.string.is_the_lastest_version);
                        }
                    }
                }
                break;
            case R.id.setting_device_remove:
                show();
                break;
        }
    }

    /**
     * Parses the current label to preset both pickers. Example: "8:00 - 20:00" splits on '-' into
     * "8:00 " and " 20:00"; splitting on ':' and trimming then gives 8 and 20. Minutes are not
     * read, and a label without '-' or ':' throws.
     */
    private void showSelectTimeDialog(final String time) {
        // 实例化AlertDialog
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_select_time);
        final TimePicker startTime = window.findViewById(R.id.start_time);
        startTime.setIs24HourView(true);
        final TimePicker endTime = window.findViewById(R.id.end_time);
        endTime.setIs24HourView(true);
        final TextView textView = window.findViewById(R.id.select_time);
        textView.setText(time);
        String[] split = time.split("-");
        String[] start = split[0].split(":");
        String[] end = split[1].split(":");
        startTime.setCurrentHour(Integer.parseInt(start[0].trim()));
        endTime.setCurrentHour(Integer.parseInt(end[0].trim()));
        TextView ensure = window.findViewById(R.id.ensure);
        // 修改时间选择器
        Field[] fields = startTime.getClass().getDeclaredFields();
        // Private spinner fields are found by name through reflection and hidden, so that only
        // hour selection is offered.
        for (Field dataPickerField : fields) {
            // 隐藏上午/下午选择
            if ("mAmPmSpinner".equals(dataPickerField.getName())) {
                dataPickerField.setAccessible(true);
                Object dayPicker = new Object();
                try {
                    dayPicker = dataPickerField.get(startTime);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                ((View) dayPicker).setVisibility(View.GONE);
            }
            // 隐藏上午/下午选择
            if ("mAmPmSpinner".equals(dataPickerField.getName())) {
                dataPickerField.setAccessible(true);
                Object dayPicker = new Object();
                try {
                    dayPicker = dataPickerField.get(startTime);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                ((View) dayPicker).setVisibility(View.GONE);
            }
        }
        // 修改时间选择器
        Field[] fields2 = endTime.getClass().getDeclaredFields();
        for (Field dataPickerField : fields2) {
            // 隐藏分钟和上午/下午选择
            if ("mMinuteSpinner".equals(dataPickerField.getName())
                    || "mAmPmSpinner".equals(dataPickerField.getName())) {
                dataPickerField.setAccessible(true);
                Object dayPicker = new Object();
                try {
                    dayPicker = dataPickerField.get(startTime);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                ((View) dayPicker).setVisibility(View.GONE);
            }
        }

        // Confirm closes the dialog, lifts the wait overlay, sends enable "1" with the whole
        // hours, and rewrites the label in the shape the parser reads. Example: hours 22 and 7
        // give "22:00 - 7:00".
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (wait_dialog != null && wait_dialog.getVisibility() == View.VISIBLE) {
                    wait_dialog.setVisibility(View.GONE);
                    getParamState = true;
                }
                LogUtil.e("startTime = " + startTime.getCurrentHour().toString()
                        + "endTime = " + endTime.getCurrentHour().toString());
                RequestApiDataUtils.getInstance().setInterruptMsgConfig(deviceUrl, token, "1",
                        startTime.getCurrentHour().toString(), endTime.getCurrentHour().toString(),
                        CommonReturnBean.class, DeviceSettingsActivity.this);
                selectTime.setText(startTime.getCurrentHour().toString().concat(":00")
                                .concat(" - ")
                                .concat(endTime.getCurrentHour().toString()).concat(":00")
                );

            }
        });
    }

    /**
     * Runs for every request code and every result code, cancels included, and reads the cached
     * row first. The MCU and mirror branches push whatever that row holds back to the device.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("requestCode = " + requestCode
                + " resultCode = " + resultCode + data);
        CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
        switch (requestCode) {
            case REQUEST_LED_POWER: // LED灯控制

                break;
            case REQUEST_MCU_CODE: // 移动测试
                byte[] mcuParam = new byte[4];
                mcu = new NetStruct.sdk_mcu_param_t();
                byte tamperState = cameraDevice.getTamperState();
                byte pirState = cameraDevice.getPirState();
                // PIR states 0 to 3 are copied unchanged; any other value leaves pir_enable as the
                // new struct holds it. The tamper flag is 1 only for a stored 1.
                if (pirState == 0) {
                    mcu.pir_enable = 0;
                } else if (pirState == 1) {
                    mcu.pir_enable = 1;
                } else if (pirState == 2) {
                    mcu.pir_enable = 2;
                } else if (pirState == 3) {
                    mcu.pir_enable = 3;
                }
                if (tamperState == 1) {
                    mcu.bro_enable = 1;
                } else {
                    mcu.bro_enable = 0;
                }
                LogUtil.e(" onActivityResult tamperState = " + tamperState + ",pirState = " + pirState);
                mcu.copt_data_to_arry(mcuParam);
                if (device != null) {
                    // The SDK_PARAM_MCU reply is the one getParamCB stores as pir and tamper state.
                    netapi.SetParam(device.getCameraHandle(), NetStruct.SDK_PARAM_MCU, NetStruct.SDK_PARAM_SET, mcuParam, NetStruct.sdk_mcu_param_t.structSize());
                }
                break;
            case REQUEST_MIRROR_REVERT: // 图像设置
                byte verticalRevert = cameraDevice.getVerticalRevert();
                byte horizationalRevert = cameraDevice.getHorizationalRevert();
                byte[] param = new byte[4];
                mirror = new NetStruct.sdk_mirror_flip_t();
                // Horizontal flip maps to mirror and vertical flip maps to flip. This matches how
                // the SDK_PARAM_MIRROR reply is stored.
                mirror.mode = 0;
                if (horizationalRevert == 1) {
                    mirror.mirror = 1;
                } else {
                    mirror.mirror = 0;
                }
                if (verticalRevert == 1) {
                    mirror.flip = 1;
                } else {
                    mirror.flip = 0;
                }
                mirror.copt_data_to_arry(param);
                if (device != null) {
                    netapi.SetParam(device.getCameraHandle(), NetStruct.SDK_PARAM_MIRROR, NetStruct.SDK_PARAM_SET, param, NetStruct.sdk_mirror_flip_t.structSize());
                }
                break;
            case REQUEST_AREA_STATUS: // 区域布局
                try {
                    // data can be null and getHourOffset can throw. The failure is swallowed, but
                    // the label has already been updated by then.
                    String time_zone = data.getStringExtra("time_zone");
                    LogUtil.e("Request area status = " + time_zone);
                    timeZoneTv.setText(time_zone);
                    setZone(getHourOffset(time_zone));
                } catch (Exception e) {
                }
                break;

            // Only a successful transfer is recorded; a later cancel does not clear it.
            case REQUEST_TRANSFER_CODE:
                if (resultCode == RESULT_OK) {
                    transferStatus = true;
                }
                break;
        }
    }

    @Override
    public void onResponceStart(String apiName) {

    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    /**
     * Dispatches on the apiName string, including the trailing '?' of query endpoints, so each
     * name must match what RequestApiDataUtils reports exactly. Most branches act only on ret_code
     * 0.
     */
    @Override
    public void onSuccess(String apiName, String base, Object object) {

        if ("dm/device/set_device_alias".equals(apiName)) {
            if (object != null && object instanceof CommonReturnBean) {
                CommonReturnBean bean = (CommonReturnBean) object;
                switch (bean.getRet_code()) {
                    case 0:
                        // The local row is updated on a pool thread, keeping the database write
                        // off the main thread.
                        ThreadPoolProxyFactory.getNormalThreadPoolProxy().
                                execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        CameraDevice cameraDevice = DBManager.getInstance(DeviceSettingsActivity.this).queryDevice(deviceId);
                                        if (cameraDevice != null) {
                                            cameraDevice.setNickName(nickName);
                                            DBManager.getInstance(DeviceSettingsActivity.this).updateDevice(cameraDevice);
                                        }
                                    }
                                });

                        ToastUtils.getInstance().showToast(
                                getApplicationContext(), R.string.input_device_modify_success);
                        break;
                    default:
                        break;
                }
            }
        } else if ("ota/query_upgrade_firmware?".equals(apiName)) {
            if (object != null && object instanceof UpgradeDataBean) {
                UpgradeDataBean bean = (UpgradeDataBean) object;
                switch (bean.getRet_code()) {
                    case 0:
                        firmwareVerion = bean.getResult().getFirmware_verion();
                        descript = bean.getResult().getDescript();
                        LogUtil.e("firmwareVersion = " + firmwareVerion + "," + descript);
                        break;
                    default:
                        break;
                }
            }
            // 获取设备在线状态
        } else if ("dm/device_operation/get_status?".equals(apiName)) {
            GetDeviceStatusBean bean = (GetDeviceStatusBean) object;
            int ret_code = bean.getRet_code();
            switch (ret_code) {
                case 0:
                    // Status 1 needs nothing. Status 2 sends one more wakeup while wakeupRetries
                    // lasts. Because the wakeup-success branch calls callGetDeviceStatus, a device
                    // that keeps reporting 2 gets at most three further wakeups before the loop
                    // ends.
                    int on_line_status = bean.getResult().getOn_line_status();
                    if (on_line_status == 1) {

                    } else if (on_line_status == 2 && wakeupRetries > 0) {
                        RequestApiDataUtils.getInstance().wakeupDevice(deviceUrl, token,
                                deviceId, CommonReturnBean.class, this);
                        wakeupRetries--;
                    }
                    break;
                default:
                    break;
            }
        } else if ("dm/push_msg/get_msg_close_config?".equals(apiName)) {
            InterruptMsgBean bean = (InterruptMsgBean) object;
            int ret_code = bean.getRet_code();
            switch (ret_code) {
                case 0:
                    int enable = bean.getResult().getEnable();
                    int start_time = bean.getResult().getStart_time();
                    int end_time = bean.getResult().getEnd_time();
                    // The server stores whole hours, and they are formatted into the label shape
                    // that showSelectTimeDialog parses. Example: 23 and 6 give "23:00 - 6:00".
                    if (1 == enable) {
                        lineView.setVisibility(View.VISIBLE);
                        devicesInterruptTimeSettings.setVisibility(View.VISIBLE);
                        modeInterruptOpen.setVisibility(View.VISIBLE);
                        modeInterruptClose.setVisibility(View.GONE);
                        isModeInterruptOpen = true;
                        selectTime.setText(start_time + ":00 - " + end_time + ":00");
                    } else {
                        lineView.setVisibility(View.GONE);
                        devicesInterruptTimeSettings.setVisibility(View.GONE);
                        modeInterruptOpen.setVisibility(View.GONE);
                        modeInterruptClose.setVisibility(View.VISIBLE);
                        isModeInterruptOpen = false;

                    }
                    break;
                default:
                    break;
            }

            //解绑设备
        } else if ("dm/device_bind/del_device".equals(apiName)) {
            if (object != null && object instanceof CommonReturnBean) {
                CommonReturnBean bean = (CommonReturnBean) object;

                // The loading dialog and the overlay are dropped before the ret_code is examined,
                // so they do not outlive a finish.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (wait_dialog != null && wait_dialog.getVisibility() == View.VISIBLE) {
                    wait_dialog.setVisibility(View.GONE);
                    getParamState = true;
                }
                switch (bean.getRet_code()) {
                    case 0:
                        Intent intent = new Intent();
                        intent.putExtra("device_id", deviceId);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    // Code 130 does one of two things, depending on the Utils check. Either it
                    // clears the stored login and ends the process, or it clears the activity
                    // stack with popAllActivityExceptOne(null), opens LoginActivity and finishes.
                    case 130:
                        if (Utils.isXingweilai(this)) {
                            UserPreferenceUtils.save("username", "");
                            UserPreferenceUtils.save("password", "");
                            UserPreferenceUtils.save("deviceToken", "");
                            System.exit(0);
                            break;
                        } else {
                            ToastUtils.getInstance().showToast(getApplicationContext(), R.string.token_is_outogdate_login_again);
                            Intent loginIntent = new Intent(this, LoginActivity.class);
                            ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                            startActivity(loginIntent);
                            finish();
                            break;
                        }

                    // Any other code shows the server's own error message.
                    default:
                        ToastUtils.getInstance().showToast(
                                getApplicationContext(), bean.getErr_msg());
                        break;
                }
            }
        } else if ("ota/check_need_upgrade?".equals(apiName)) {
            if (object != null && object instanceof NeedUpgradeBean) {
                NeedUpgradeBean upgradeBean = (NeedUpgradeBean) object;
                switch (upgradeBean.getRet_code()) {
                    case 0:
                        NeedUpgradeBean.ResultBean result = upgradeBean.getResult();
                        final int need_upgrade = result.getNeed_upgrade();
                        // The OTA reply sets the badge and is also written to the row, so the next
                        // opening shows the badge before any network reply arrives.
                        if (need_upgrade == 1) {
                            updateDotsIv.setVisibility(View.VISIBLE);
                            updateVersion.setText(getResources().getString(R.string.have_update_version));
                        } else {
                            updateDotsIv.setVisibility(View.GONE);
                            updateVersion.setText(getResources().getString(R.string.the_latest_version));
                        }
                        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                            @Override
                            public void run() {
                                CameraDevice cameraDevice = DBManager.getInstance(DeviceSettingsActivity.this).queryDevice(deviceId);
                                if (cameraDevice != null) {
                                    cameraDevice.setNeedUpgrade(need_upgrade);
                                    DBManager.getInstance(DeviceSettingsActivity.this).updateDevice(cameraDevice);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        } else if ("dm/device/get_device_infor?".equals(apiName)) {
            if (object != null && object instanceof UserDeviceInfo) {
                final UserDeviceInfo info = (UserDeviceInfo) object;
                // Server values replace the intent's password and type. The ONLINE_MSG loop uses
                // this password, and the firmware query uses this type.
                password = info.getResult().getDevice_passwd();
                deviceType = info.getResult().getDevice_type();
                wakeUpHandler.sendEmptyMessage(ONLINE_MSG);
                requestTime = System.currentTimeMillis();
                String env = CheckDevelopUtils.isDeveloper(userName)
                        ? "sandbox" : "production";
                LogUtil.e("deviceType: " + deviceType + ", string: " + info.getResult().toString());
                RequestApiDataUtils.getInstance()
                        .queryUpgradeFirmware("" + deviceType, env, UpgradeDataBean.class, this);
            }
        } else if ("dm/device_operation/wakeup_device".equals(apiName)) {
            // After a wakeup succeeds, the status is checked after a 2 s pause. A status of 2
            // triggers another wakeup while wakeupRetries last.
            callGetDeviceStatus();
        } else if ("dm/device_operation/get_status?".equals(apiName)) {
            GetDeviceStatusBean bean = (GetDeviceStatusBean) object;
            int ret_code = bean.getRet_code();
            switch (ret_code) {
                case 0:
                    int on_line_status = bean.getResult().getOn_line_status();
                    if (on_line_status == 2) {
                        if (wakeupRetries > 0) {
                            RequestApiDataUtils.getInstance().wakeupDevice(deviceUrl, token,
                                    deviceId, CommonReturnBean.class, this);
                            wakeupRetries--;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable throwable, final int errorNo, String errorMsg) {
        // Failures of these calls drop both loading views and re-enable taps. errorNo 200 adds a
        // no-network toast unless either AP-mode check in Utils holds.
        if ("dm/device_bind/add_device".equals(apiName) ||
                "dm/bind_device/remove_device".equals(apiName) ||
                "share/login".equals(apiName) ||
                "share/share_device/main_user_delete_share_user".equals(apiName) ||
                "share/share_device/share_device_del_share_user".equals(apiName)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (wait_dialog != null && wait_dialog.getVisibility() == View.VISIBLE) {
                wait_dialog.setVisibility(View.GONE);
                getParamState = true;
            }
            if (errorNo == 200) {
                if (!Utils.isAPMode(this, "Onecam")&&!Utils.isAPMode(this, "HOW")) {
                    ToastUtils.getInstance().showToast(getApplicationContext(), R.string.network_not_connected);
                }
            }
        } else if ("dm/device_operation/wakeup_device".equals(apiName)) {
            // A failed wakeup is retried at once and a failed status read after 2 s. Both draw on
            // the shared netErrorCount budget.
            if (netErrorCount > 0) {
                RequestApiDataUtils.getInstance().wakeupDevice(deviceUrl, token, deviceId,
                        CommonReturnBean.class, this);
                netErrorCount--;
            }
        } else if ("dm/device_operation/get_status?".equals(apiName)) {
            if (netErrorCount > 0) {
                callGetDeviceStatus();
                netErrorCount--;
            }
        }
    }

    /**
     * Waits 2 s on a pool thread, then sends get_status from the main thread. The reply goes to
     * onSuccess's get_status branch.
     */
    private void callGetDeviceStatus() {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.e("getDeivceStatus 111");
                    Thread.sleep(2000);
                    LogUtil.e("getDeivceStatus 222");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RequestApiDataUtils.getInstance().getDeivceStatus(deviceUrl,
                                    token,
                                    deviceId,
                                    GetDeviceStatusBean.class,
                                    DeviceSettingsActivity.this
                            );
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks the screen as exited first, which stops the delayed read thread in CallBack_Event and
     * the ONLINE_MSG loop. A borrowed shared connection only loses this screen's listeners, while
     * a Device created here is unregistered, destroyed and cleared. Pending handler messages are
     * removed so that no watchdog or retry fires afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            isExit = true;
            isOnline = false;
            sdk_device_info_t = null;
            sdk_status_t = null;
            progress = null;
            upgrad = null;
            mcu = null;
            mirror = null;
            irCut = null;
            setResult(104);
            LogUtil.e("onDestroy");
            boolean isConnect = false;
            LogUtil.e("fromView: " + fromView);
            if (fromView == 0) {
                if (CameraFragment.longConnectDevice != null) {
                    if (CameraFragment.longConnectDevice == device) {
                        CameraFragment.longConnectDevice.unregParamListener(this);
                        CameraFragment.longConnectDevice.unregAVListener(this);
                        isConnect = true;
                    }
                }
            } else {
                LogUtil.e("P2PVideoActivity.m_curCamera: " + P2PVideoActivity.m_curCamera);
                if (P2PVideoActivity.m_curCamera != null) {
                    LogUtil.e("P2PVideoActivity.m_curCamera.getCameraStatus(): "
                            + P2PVideoActivity.m_curCamera.getCameraStatus());
                    if (P2PVideoActivity.m_curCamera == device) {
                        P2PVideoActivity.m_curCamera.unregParamListener(this);
                        P2PVideoActivity.m_curCamera.unregAVListener(this);
                        isConnect = true;
                    }
                }
            }
            if (!isConnect && device != null) {
                device.unregAVListener(this);
                device.unregParamListener(this);
                device.destroyDev();
                LogUtil.e("device.destroyDev");
                device = null;
            }
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (wakeUpHandler != null) {
                wakeUpHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Event type 100 is treated as the device coming online. After a 1 s pause on a new thread,
     * the same seven reads as in initView are sent. Other event types are ignored.
     */
    @Override
    public void CallBack_Event(long handle, long type) {
        if (type == 100) {
            LogUtil.e("currentMills isOnline = " + System.currentTimeMillis() + type);
            isOnline = true;
            if (device != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // isExit is checked after the sleep because the activity can be destroyed
                        // during that second.
                        if (!isExit) {
                            long handle = device.getCameraHandle();
                            netapi.GetParam(handle, NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_PARAM_MCU, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_PARAM_MIRROR, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_CMD_DEVICE_INFO, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_CMD_DISK_INFORM, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_PARAM_RECORD, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_CMD_STATUS, NetStruct.SDK_PARAM_GET, null, 0);
                        }


                    }
                }).start();

            } else {
                LogUtil.e("device is null");
            }
        }
    }

    @Override
    public void VideoDataCB(long handle, byte[] data) {

    }

    @Override
    public void AudioDataCB(long handle, byte[] data, int size) {

    }

    @Override
    public void SearchDevice(byte[] data, int size) {

    }


    /**
     * Receives the device's parameter replies and dispatches on type. For the plain parameter
     * types, only subtype 0 replies are decoded. Each decoded value is written to the cached
     * CameraDevice row; MCU and mirror values also go to preferences.
     */
    @Override
    public void getParamCB(final long handle, int type, int subtype, byte[] param, int size, final int result) {
        LogUtil.e("DeviceSettingsActivity", "result = " + result + ", type = " + type + ", handle: " + handle);
        switch (type) {
            case NetStruct.SDK_CMD_DEVICE_INFO: {
                if (0 == subtype) {
                    sdk_device_info_t = new NetStruct.sdk_device_info_t(param);
                    CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
                    if (cameraDevice != null) {
                        LogUtil.e("cameraDevice = " + cameraDevice.getDeviceId());
                        // The byte arrays become strings, and trim also strips NUL padding because
                        // it removes every char at or below a space. The software version then
                        // goes to the OTA check, which receives 0.0.1 when the version is empty.
                        cameraDevice.setDeviceVersion(new String(sdk_device_info_t.software_ver).trim());
                        cameraDevice.setHardWearVersion(new String(sdk_device_info_t.mcu_ver).trim());
                        cameraDevice.setSerialNo(new String(sdk_device_info_t.serial_no).trim());
                        DBManager.getInstance(this).updateDevice(cameraDevice);
                        DBManager.getInstance(this).queryDevice(deviceId);
                        LogUtil.e("cameraDevice.getDeviceVersion = " + cameraDevice.getDeviceVersion());
                        final String deviceVersion = cameraDevice.getDeviceVersion();
                        final String env = CheckDevelopUtils.isDeveloper(userName) ? "sandbox" : "production";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RequestApiDataUtils.getInstance().checkForOTAupgrade(
                                        TextUtils.isEmpty(deviceVersion) ? "0.0.1" : deviceVersion,
                                        "" + deviceType, env, NeedUpgradeBean.class, DeviceSettingsActivity.this);
                            }
                        });

                    }
                    LogUtil.e("DeviceSettingActivity", "SDK_CMD_DEVICE_INFO serial_no:" + new String(sdk_device_info_t.serial_no));
                    LogUtil.e("DeviceSettingActivity", "SDK_CMD_DEVICE_INFO software_ver:" + new String(sdk_device_info_t.software_ver));
                    LogUtil.e("DeviceSettingActivity", "SDK_CMD_DEVICE_INFO hard_ver:" + new String(sdk_device_info_t.mcu_ver));
                }
                break;
            }
            case NetStruct.SDK_CMD_STATUS: {
                if (0 == subtype) {
                    sdk_status_t = new NetStruct.sdk_status_t(param);
                    CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
                    if (sdk_status_t != null) {

                        // Each field is masked with 0xff to read the byte as unsigned; for
                        // example, a battery byte of -56 becomes 200. battery, wifi, usb and ssid
                        // are fields so that the posted UI runnable can read them.
                        battery = (sdk_status_t.battery & 0xff);
                        wifi = (sdk_status_t.wifiSignal & 0xff);
                        usb = sdk_status_t.usb & 0xff;
                        ssid = new String(sdk_status_t.ssid).trim();
                        LogUtil.e("zg battery: " + sdk_status_t.battery + ", ssid: " + ssid);
                    }
                    if (cameraDevice != null) {
                        // USB power is stored as a negative level: 80 with usb 1 becomes -80. The
                        // cached-row path later turns that back into 80% with the USB icon.
                        if (usb == 1) {
                            cameraDevice.setBatteryLevel(battery * -1);
                        } else {
                            cameraDevice.setBatteryLevel(battery);
                        }
                        cameraDevice.setWifiSingalLevel(wifi);
                        cameraDevice.setUsbStatus(usb);
                        cameraDevice.setSsid(ssid);

                        DBManager.getInstance(this).updateDevice(cameraDevice);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentPower.setText(battery + "%");
                            currentNetworkName.setText(ssid);
                            if (usb == 1) {
                                // Here the sign is applied directly: setBattery(-1) picks the USB
                                // icon while the text keeps the positive level.
                                setBattery(-1);
                            } else {
                                setBattery(battery);
                            }
                            setWifiSignal(wifi);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (wait_dialog != null) {
                                // Hiding the overlay and setting getParamState is what unlocks the
                                // settings taps.
                                wait_dialog.setVisibility(View.GONE);
                                getParamState = true;
                            }
                        }
                    });
                    LogUtil.e("DeviceSettingActivity", "SDK_CMD_STATUS battery:" + battery);
                    LogUtil.e("DeviceSettingActivity", "SDK_CMD_STATUS usb:" + usb);
                    LogUtil.e("DeviceSettingActivity", "SDK_CMD_STATUS wifiSignal:" + wifi);
                    LogUtil.e("DeviceSettingActivity", "SDK_CMD_STATUS ssid:" + ssid);
                }
                break;
            }
            case NetStruct.SDK_CMD_UPGRAD: {
                // Subtypes of SDK_CMD_UPGRAD seen here are 0 for the request result, 3 for download
                // progress and 4 for install progress. Each is turned into a handler message so the
                // progress dialog is only touched on the main thread.
                if (NetStruct.SDK_UPGRAD_REQUEST == subtype) {
                    LogUtil.e("DeviceSettingActivity", "SDK_UPGRAD_REQUEST result:" + result);
                    Message msg = new Message();
                    msg.what = REQUEST_DOWNLOAD;
                    msg.arg1 = result;
                    handler.sendMessage(msg);
                }
                if (NetStruct.SDK_DOWNLOAD_PROGRESS == subtype) {
                    progress = new NetStruct.sdk_progress_t(param);

                    LogUtil.e("DeviceSettingActivity", "SDK_DOWNLOAD_PROGRESS progress:" + progress.progress);
                    Message msg = new Message();
                    msg.what = DOWNLOAD_PROGRESS;
                    msg.arg1 = progress.progress;
                    // Each reply below 100 immediately asks again, so download progress is polled
                    // as fast as the device answers.
                    if (progress.progress < 100) {
                        getDownloadProgress();
                    }
                    handler.sendMessage(msg);

                }
                if (NetStruct.SDK_UPGRAD_PROGRESS == subtype) {
                    progress = new NetStruct.sdk_progress_t(param);
                    Message msg = new Message();
                    msg.what = UPGRADE_PROGRESS;
                    msg.arg1 = progress.progress;
                    // Install progress is polled again below 99; from 99 upward the handler treats
                    // the install as finished.
                    if (progress.progress < 99) {
                        getUpgradeProgress();
                    }
                    handler.sendMessage(msg);
                    LogUtil.e("DeviceSettingActivity", "SDK_UPGRAD_PROGRESS progress:" + progress.progress);

                }
                break;
            }

            case NetStruct.SDK_PARAM_RECORD:
                if (0 == subtype) {

                    // Recording mode and durations are written to the cached row only.
                    NetStruct.sdk_record_cfg_t sdk_record_cfg_t = new NetStruct.sdk_record_cfg_t(param);
                    CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
                    if (cameraDevice != null) {
                        cameraDevice.setRecordMode(sdk_record_cfg_t.mode);
                        cameraDevice.setRecordAllTime(sdk_record_cfg_t.all_times);
                        cameraDevice.setRecordAlarmTime(sdk_record_cfg_t.alarm_times);
                        DBManager.getInstance(this).updateDevice(cameraDevice);
                    }
                    System.out.println("SDK_PARAM_RECORD >>>>SDK_PARAM_GET++++++++++++++mode:" + sdk_record_cfg_t.mode);
                    System.out.println("SDK_PARAM_RECORD >>>>SDK_PARAM_GET++++++++++++++all_times:" + sdk_record_cfg_t.all_times);
                    System.out.println("SDK_PARAM_RECORD >>>>SDK_PARAM_GET++++++++++++++alarm_times:" + sdk_record_cfg_t.alarm_times);
                }
                break;
            case NetStruct.SDK_PARAM_MCU: {
                if (0 == subtype) {
                    mcu = new NetStruct.sdk_mcu_param_t(param);
                    CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
                    if (cameraDevice != null) {
                        cameraDevice.setPirState(mcu.pir_enable);
                        cameraDevice.setTamperState(mcu.bro_enable);
                        DBManager.getInstance(this).updateDevice(cameraDevice);
                    }

                    LogUtil.e("getParamCB mcu.pirEanable = " + mcu.pir_enable + "mcu.Tamper = " + mcu.bro_enable);


                    // pir_state stores the PIR mode as text, and tamper_state stores "1" or "0".
                    if (mcu.pir_enable == 0) {
                        UserPreferenceUtils.save("pir_state",
                                "0");
                        LogUtil.e("DeviceSettingActivity", "pir checked false");
                    } else {
                        UserPreferenceUtils.save("pir_state",
                                "" + mcu.pir_enable);
                        LogUtil.e("DeviceSettingActivity", "pir checked true");
                    }
                    if (1 == mcu.bro_enable) {
                        UserPreferenceUtils.save("tamper_state",
                                "1");
                        LogUtil.e("DeviceSettingActivity", "防拆 checked true");
                    } else {
                        UserPreferenceUtils.save("tamper_state",
                                "0");
                        LogUtil.e("DeviceSettingActivity", "防拆 checked false");
                    }
                }
                break;
            }
            case NetStruct.SDK_PARAM_MIRROR: {
                if (0 == subtype) {
                    mirror = new NetStruct.sdk_mirror_flip_t(param);
                    CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
                    if (cameraDevice != null) {
                        cameraDevice.setHorizationalRevert(mirror.mirror);
                        cameraDevice.setVerticalRevert(mirror.flip);
                        DBManager.getInstance(this).updateDevice(cameraDevice);
                    }
                    // landscape_turn follows mirror and portrait_turn follows flip, each stored as
                    // "1" or "0".
                    if (1 == mirror.mirror) {
                        UserPreferenceUtils.save("landscape_turn", "1");
                        LogUtil.e("DeviceSettingActivity", "水平翻转 checked");
                    } else {
                        UserPreferenceUtils.save("landscape_turn", "0");
                        LogUtil.e("DeviceSettingActivity", "水平翻转 checked false");
                    }

                    if (1 == mirror.flip) {
                        UserPreferenceUtils.save("portrait_turn", "1");
                        LogUtil.e("DeviceSettingActivity", "垂直翻转 checked ");
                    } else {
                        UserPreferenceUtils.save("portrait_turn", "0");
                        LogUtil.e("DeviceSettingActivity", "垂直翻转 checked false");
                    }
                }
                break;
            }
            case NetStruct.SDK_CMD_DISK_INFORM: {
                if (0 == subtype) {
                    NetStruct.sdk_disk_t sdk_disk_t = new NetStruct.sdk_disk_t(param);
                    // A result of 0xef, whether as the plain int or in the sign-extended form
                    // 0xffffffef, does not mark a card as present; every other result does.
                    if (result != 0xef && result != 0xffffffef) {
                        wakeUpHandler.sendEmptyMessage(569);
                    }
                    if (!Utils.isXingweilai(this)) {
                        // The format prompt appears when disk_state's low byte is not 0xff, total
                        // is 0, and the result's low byte is not 0xef. Any earlier prompt is
                        // dismissed first, so only one is shown. Format sends SDK_CMD_DISK_FORMAT
                        // on the callback's handle.
                        if (((byte) (sdk_disk_t.disk_state & 0xff)) != (byte) 0xff && sdk_disk_t.total == 0 && ((byte)
                                (result & 0xff)) != (byte) 0xffffffef) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tipDialog != null) {
                                        tipDialog.dismiss();
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceSettingsActivity.this);
                                    builder.setTitle(R.string.remind);
                                    builder.setMessage(R.string.The_memory_is_not_formatted_Is_it_formatted);
                                    builder.setPositiveButton(R.string.format, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            netapi.SetParam(handle, NetStruct.SDK_CMD_DISK_FORMAT, NetStruct.SDK_PARAM_SET, null, 0);
                                        }
                                    });
                                    builder.setNegativeButton(R.string.cancel, null);
                                    tipDialog = builder.create();
                                    tipDialog.setCanceledOnTouchOutside(false);
                                    tipDialog.show();
                                }
                            });
                        }
                    }
                    CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
                    if (cameraDevice != null) {
                        cameraDevice.setDiskTotal(sdk_disk_t.total);
                        cameraDevice.setDiskUseSpace(sdk_disk_t.use_space);
                        cameraDevice.setDiskFreeSpace(sdk_disk_t.free_space);
                        cameraDevice.setDiskState(sdk_disk_t.disk_state);
                        DBManager.getInstance(this).updateDevice(cameraDevice);
                    }
                    System.out.println("SDK_CMD_DISK_INFORM >>>>SDK_PARAM_GET++++++++++++++total:" + sdk_disk_t.total);
                    System.out.println("SDK_CMD_DISK_INFORM >>>>SDK_PARAM_GET++++++++++++++use_space:" + sdk_disk_t.use_space);
                    System.out.println("SDK_CMD_DISK_INFORM >>>>SDK_PARAM_GET++++++++++++++free_space:" + sdk_disk_t.free_space);
                    System.out.println("SDK_CMD_DISK_INFORM >>>>SDK_PARAM_GET++++++++++++++disk_state:" + sdk_disk_t.disk_state);
                }
                break;
            }
            case NetStruct.SDK_PARAM_TIME: {
                LogUtil.e("SDK_PARAM_TIME" + "subType = " + subtype + "size = " + size + ",param = " + param.length);
                if (0 == subtype) {
                    LogUtil.e("tzone" + param.length);
                    NetStruct.sdk_date_t tzone = new NetStruct.sdk_date_t(param);

                    LogUtil.e("tzone" + tzone);
                    // Device seconds become hours with truncation toward zero: 28800 gives 8,
                    // -18000 gives -5, and -19800 also gives -5.
                    final int time = tzone.tzone / 3600;
                    LogUtil.e("tzone = " + tzone.tzone);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String time_zone = "";
                            String zonestr = "" + time;
                            // Single-digit negatives get a leading zero, so -5 becomes "-05",
                            // while 8 stays "8" and -10 stays "-10". The first zoneList entry
                            // containing that text wins, and for a non-negative text the entry
                            // must also contain no '-'. If nothing matches, the label is left
                            // empty.
                            if (time < 0 && time > -10) {
                                zonestr = "-0" + zonestr.substring(1);
                            }
                            for (String time_data : Utils.zoneList) {
                                if (time_data.contains(zonestr)) {
                                    if (zonestr.indexOf("-") >= 0) {
                                        time_zone = time_data;
                                        break;
                                    } else if (time_data.indexOf("-") < 0) {
                                        time_zone = time_data;
                                        break;
                                    }
                                }
                            }
                            timeZoneTv.setText(time_zone);
                        }
                    });

                    LogUtil.e("tzone = " + time);
                }
                break;
            }
        }
    }

    /**
     * The reply arrives in getParamCB's SDK_PARAM_TIME branch, which sets the time-zone label.
     */
    public void getTimeParam(long handle) {
        netapi.GetParam(handle, NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_GET, null, 0);
    }

    public void setTimeParam(long handle) {
        byte[] param = new byte[16];
        NetStruct.sdk_date_t sdk_date_t = new NetStruct.sdk_date_t();

        sdk_date_t.tzone = 8;
        sdk_date_t.copt_data_to_arry(param);
        netapi.SetParam(handle, NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_SET, param, NetStruct.sdk_date_t.structSize());

    }

    /**
     * Only the upgrade-request result is used here. It reaches the handler as REQUEST_DOWNLOAD,
     * exactly as the getParamCB path sends it.
     */
    @Override
    public void setParamCB(long handle, int type, int subType, int result) {
        if (type == NetStruct.SDK_CMD_UPGRAD && subType == NetStruct.SDK_UPGRAD_REQUEST) {
            Message msg = new Message();
            msg.what = REQUEST_DOWNLOAD;
            msg.arg1 = result;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void downloadDataCB(long handle, byte[] data, int size) {

    }

    /**
     * This opens the upgrade: a 144-byte buffer, with mode 1 for developer accounts and 0
     * otherwise. Its answer returns as SDK_CMD_UPGRAD subtype 0.
     */
    public void downloadRequest() {
        byte[] param = new byte[144];
        upgrad = new NetStruct.sdk_upgrad_info_t();
        upgrad.mode = CheckDevelopUtils.isDeveloper(userName) ? 1 : 0;
        upgrad.copt_data_to_arry(param);
        if (device != null) {
            netapi.GetParam(device.getCameraHandle(), NetStruct.SDK_CMD_UPGRAD, NetStruct.SDK_UPGRAD_REQUEST, param, upgrad.structSize());
            LogUtil.e("downloadRequest sdk_cmd_upgrad");
        }

    }

    /**
     * Queues a DOWNLOAD_PROGRESS message for 120 s later and asks the device for download
     * progress. getParamCB calls this again on every reply below 100, so every such reply also
     * queues one more delayed message.
     */
    public void getDownloadProgress() {
        Message msg = new Message();
        msg.what = DOWNLOAD_PROGRESS;
        msg.arg1 = -1;
        handler.sendEmptyMessageDelayed(DOWNLOAD_PROGRESS, 120000);
        if (device != null) {
            netapi.GetParam(device.getCameraHandle(), NetStruct.SDK_CMD_UPGRAD, NetStruct.SDK_DOWNLOAD_PROGRESS, null, 0);
            LogUtil.e("sdk_cmd_upgrade");
        }
    }

    /**
     * Sends SDK_UPGRAD_START; it is called only after the user confirms the finished download.
     * Install progress then comes back as SDK_UPGRAD_PROGRESS.
     */
    public void startDownload() {
        if (device != null) {
            netapi.GetParam(device.getCameraHandle(), NetStruct.SDK_CMD_UPGRAD, NetStruct.SDK_UPGRAD_START, null, 0);
            LogUtil.e("sdk_cmd_upgrade start download");
        }
    }

    /**
     * Asks the device for install progress. Replies come back through getParamCB as
     * UPGRADE_PROGRESS, and values below 99 trigger another call.
     */
    public void getUpgradeProgress() {
        Message msg = new Message();
        msg.what = UPGRADE_PROGRESS;
        msg.arg1 = -1;
        handler.sendMessageDelayed(msg, 60000);
        if (device != null) {
            netapi.GetParam(device.getCameraHandle(), NetStruct.SDK_CMD_UPGRAD, NetStruct.SDK_UPGRAD_PROGRESS, null, 0);
        }
    }

    /**
     * Sends the stop subtype. It is called on cancel, on the failure and timeout paths, and from
     * onBackPressed while isUpgrading is set. With no device it does nothing.
     */
    public void requestStopUpgrade() {
        if (device != null) {
            netapi.GetParam(device.getCameraHandle(), NetStruct.SDK_CMD_UPGRAD, NetStruct.SDK_UPGRAD_STOP, null, 0);
        }
    }

    /**
     * Fills a 4-byte buffer with ircut set to 1 and sends it with the struct's size.
     */
    public void set_ir_cut_cmd() {
        byte[] param = new byte[4];
        irCut = new NetStruct.sdk_ircut_t();
        irCut.ircut = 1;
        irCut.copt_data_to_arry(param);
        netapi.SetParam(device.getCameraHandle(), NetStruct.SDK_PARAM_IRCUT, NetStruct.SDK_PARAM_SET, param, NetStruct.sdk_ircut_t.structSize());
    }

    public void get_ir_cut_cmd() {
        if (device != null) {
            netapi.GetParam(device.getCameraHandle(), NetStruct.SDK_PARAM_IRCUT, NetStruct.SDK_PARAM_GET, null, 0);
        }
    }

    /**
     * Writes each UTF-16 char as binary digits without leading zeros, each followed by a space.
     * Example: "AB" gives "1000001 1000010 ".
     */
    public String toBinary(String str) {//把字符串转成二进制
        char[] strChar = str.toCharArray();
        String result = "";
        for (int i = 0; i < strChar.length; i++) {
            result += Integer.toBinaryString(strChar[i]) + " ";
        }
        return result;
    }

    /**
     * Encodes the string with the platform charset and writes each byte as two uppercase hex
     * digits, separated by spaces, with the last space trimmed. Example: "AB" gives "41 42".
     * Masking before the shift keeps negative bytes in range, so 0xC3 gives "C3".
     */
    public String str2HexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * super finishes the activity first. The stop request is then sent only while an upgrade is
     * marked as running.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (isUpgrading) {
            requestStopUpgrade();
        }
    }
    /**
     * Bottom sheet asking whether to unbind the device. Confirm sends del_device, and onSuccess
     * finishes with RESULT_OK when the reply's ret_code is 0. The sheet sits 20 px above the
     * bottom edge and is shown only when a window exists.
     */
    public void show() {
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
        TextView tip = inflate.findViewById(R.id.btn_tip);
        tip.setText(getResources().getString(R.string
                .sure_to_delete_the_device));
        TextView exit = inflate.findViewById(R.id.btn_exit);
        exit.setText(getResources().getString(R.string.ensure));
        Button cancel = inflate.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string
                .cancel));
        exit.setOnClickListener(new View.OnClickListener() {//确认删除
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                RequestApiDataUtils.getInstance().getDelDevice(deviceUrl, token, deviceId,
                        CommonReturnBean.class, DeviceSettingsActivity.this);
            }
        });
        //取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                dialog.dismiss();
            }
        });
        //将布局设置给Dialog
        dialog.setContentView(inflate);
        //获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            //设置Dialog从窗体底部弹出
            dialogWindow.setGravity(Gravity.BOTTOM);
            //获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 20;//设置Dialog距离底部的距离
            dialogWindow.setAttributes(lp);
            dialog.show();
        }

    }
}
