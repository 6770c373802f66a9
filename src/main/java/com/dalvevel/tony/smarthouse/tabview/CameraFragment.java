/*
 * Shows the user's cameras in a pull-to-refresh list and keeps that list in step with three
 * sources: the local DBManager table, the cloud API reached through RequestApiDataUtils, and a
 * direct netsdk Device link used while the phone is joined to a camera's own Wi-Fi hotspot. The
 * lifecycle callbacks pick a mode by testing the current SSID. Hotspot mode rebuilds the list from
 * saved Wi-Fi credentials and opens longConnectDevice. Cloud mode fetches the bindings and lets
 * RefreshHandler chain the follow-up requests. HTTP replies land in onSuccess or onFailure,
 * results from child screens in onActivityResult, and most reads and writes of the shared
 * devicesList are wrapped in synchronized (devicesList), because pool threads, the handler and UI
 * callbacks all touch it.
 */
package com.dalvevel.tony.smarthouse.tabview;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.ConstantInfo;
import com.google.zxing.activity.CaptureActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.activity.ShareManagerActivity;
import com.dalvevel.tony.smarthouse.activity.connect.ConnGuideActivity;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.activity.settings.TransferActivity;
import com.dalvevel.tony.smarthouse.bean.BindDeviceInfo;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.bean.DeviceAliasListBean;
import com.dalvevel.tony.smarthouse.bean.DeviceServerBean;
import com.dalvevel.tony.smarthouse.bean.GetDeviceStatusBean;
import com.dalvevel.tony.smarthouse.bean.ListDeviceStatus;
import com.dalvevel.tony.smarthouse.bean.MultiDeviceBean;
import com.dalvevel.tony.smarthouse.bean.NeedUpgradeBean;
import com.dalvevel.tony.smarthouse.bean.UserDeviceInfo;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.entity.LoadingHeader;
import com.dalvevel.tony.smarthouse.manager.ThreadPoolProxyFactory;
import com.dalvevel.tony.smarthouse.util.CheckDevelopUtils;
import com.dalvevel.tony.smarthouse.util.DensityUtils;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ScreenManagerUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import tony.netsdk.Common;
import tony.netsdk.Device;
import tony.netsdk.IAVListener;
import tony.netsdk.NetStruct;
import tony.netsdk.ParamListener;
import tony.netsdk.netapi;

/**
 * The fragment is its own HTTP callback, netsdk event listener and parameter listener, so every
 * asynchronous reply comes back into this one instance. The lifecycle methods register it on
 * longConnectDevice when a hotspot link is created and unregister it before the link is destroyed.
 */
public class CameraFragment extends Fragment implements HttpResponceCallback,IAVListener,ParamListener {
    /**
     * Set by a cast in onAttach, so the host must be a RadioPageActivity. It supplies the first
     * server URL and token in init and serves as the Context for most DBManager calls and for
     * runOnUiThread.
     */
    private RadioPageActivity activity;
    private PtrFrameLayout ptrLayout;
    private ListView listView;
    private QuickAdapter<ListDeviceStatus> adapter;
    /**
     * Static, so every instance of the fragment shares the same list, and it outlives view
     * recreation. It is the adapter's backing list and also the lock object for list and database
     * work. Row status -1 means loading, 1 or 2 means playable, and any other value means offline;
     * convert turns these into the spinner, play icon or warning icon.
     */
    private static List<ListDeviceStatus> devicesList;
    private String userName;
    private LoadingHeader loadingHeader;
    private View rootView;
    /**
     * Holds the device beans from the last bind-list reply. onSuccess sets it before queuing the
     * merge task, and that task reads it on a pool thread.
     */
    private List<BindDeviceInfo.ResultBean.DevicesBean> devices = null;
    /**
     * Each stored device id is put here with the value 1. RefreshHandler's 0x11 step builds its
     * own local map and does not use this one.
     */
    private Map<String, Integer> map;
    private String deviceUrl;
    private String deviceToken;
    /**
     * True until the first cloud-mode onStart. That start sends the bind, time-zone and refresh
     * requests and then clears the flag, so later starts only schedule the status poll.
     */
    private boolean isFirst;
    private LinearLayout addDeviceLayout;
    private ImageView addDeviceIv;
    private String multiDevices = "";
    private String filePath = null;
    /**
     * Extra key that onActivityResult reads from the scanner's result Intent to get the share
     * code.
     */
    public String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    /**
     * Request codes passed to startActivityForResult. onActivityResult branches on them, so each
     * value must stay distinct.
     */
    public static final int REQUEST_CODE = 101;
    public static final int REQUEST_SETTINGS_CODE = 102;
    public static final int REQUEST_AP_CONNECT_CODE = 103;
    public static final int REQUEST_NET_CODE = 104;
    public static final int REQUEST_P2PVIDEO_CODE = 105;
    public static final int REQUEST_TRANSFER_CODE = 106;
    /**
     * Created at the end of onCreateView, so no message can be posted before the views and adapter
     * exist. onPause removes all of its pending messages.
     */
    private RefreshHandler handler;
    /**
     * Static direct link, used only in hotspot mode. Every teardown in this class runs the same
     * order: unregister both listeners, call destroyDev, then set the field to null. A new link
     * always registers both listeners before creatDev.
     */
    public static Device longConnectDevice;
    /**
     * Counter for the two parameter replies that follow a connect. The MCU reply adds 10 and the
     * record reply adds 100, so a reply that finds 100 or 10 knows the other kind is already in.
     * It is reset to 0 before each new link or parameter fetch.
     */
    private int getParamCount = 0;
    private int currentCount;
    private boolean isExist;
    /**
     * Static list of the device ids from the last successful bind-list reply. RefreshHandler's
     * 0x11 step deletes every stored device whose id is not in it.
     */
    private static List<String> serverList;
    /**
     * Number of devices in the last bind-list reply. Zero takes the branch that empties the list
     * and the database.
     */
    private int count;
    private ImageView itemDevicePlayIv;
    /**
     * The alarm-recording prompt from checkAPParam. A delete reply also dismisses it when it is
     * showing. The confirm dialog built in show() is a separate local variable.
     */
    private AlertDialog dialog = null;
    /**
     * Time of the last forced logout from a status reply, reset to 0 in onResume. Another
     * expired-token status reply within 3000 ms is ignored, so a burst of per-device failures
     * opens the login screen only once.
     */
    private long timeOutTime;
    /**
     * Shared by the play, share, cloud and settings buttons of every row. An accepted click on any
     * of them blocks all of them for 2500 ms. It is read and written under synchronized
     * (CameraFragment.this).
     */
    private long lastClickTime;
    /**
     * Set in onPause when the top task belongs to another package. The next cloud-mode onStart
     * then reloads bindings, time zone and cached details, and clears the flag.
     */
    private boolean inBackground = false;
    /**
     * Id picked with a row's settings button. A successful delete reply removes this id from the
     * database and the list; cancelling the confirm dialog sets it back to null.
     */
    private String deleteDeviceId = null;
    /**
     * True from onResume to onPause. While it is false, onSuccess and onFailure drop replies and
     * the 60-second polling messages stop rescheduling themselves.
     */
    private boolean shown;

    /**
     * Runs before onCreate, so activity is already set when onCreate starts the database load.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (RadioPageActivity) context;
    }

    /**
     * Creates the shared list, server list and map anew, which drops anything a previous instance
     * left in the static fields. Stored devices are then loaded on a pool thread under the list
     * lock. A device with a stored password starts at status 1, so its row is playable at once;
     * the rest stay at -1 until a status reply arrives. Every loaded row is flagged as non-AP.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devicesList = new ArrayList<>();
        serverList = new ArrayList<>();
        map = new HashMap<>(20);
        // The footer is inflated here without a parent, so it already exists when onCreateView
        // attaches it and when replies resize it.
        addDeviceLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_add_device, null);
        ThreadPoolProxyFactory.getSingleThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (devicesList) {
                    List<CameraDevice> cameraDevices = DBManager.getInstance(activity).queryAllList();
                    for (CameraDevice cameraDevice : cameraDevices) {
                        map.put(cameraDevice.getDeviceId(), 1);
                        // Arguments in order: id, starting status -1, preview path, upgrade flag,
                        // battery level, nickname, server and manage type, all taken from the
                        // stored record.
                        ListDeviceStatus lds = new ListDeviceStatus(cameraDevice.getDeviceId(), -1, cameraDevice.getCaptureUrl(), cameraDevice.getNeedUpgrade(), cameraDevice.getBatteryLevel(), cameraDevice.getNickName(),cameraDevice.getDeviceServer(), cameraDevice.getManageType());
                        lds.setDevicePassword(cameraDevice.getDevicePassword());
                        if(cameraDevice.getDevicePassword()!=null){
                            lds.setStatus(1);
                        }
                        lds.setApMode(false);
                        devicesList.add(lds);
                    }
                }
            }
        });
        // Makes the first cloud-mode onStart run the full initial load.
        isFirst = true;
    }


    /**
     * Reacts only to events whose UserId matches the handle of longConnectDevice. Type 100 stops
     * any video, pushes the phone's local time to the camera, requests the MCU and record
     * parameters unless Utils.isXingweilai is true, and sets status 1. Types 10 and 11 set status
     * 0. onStart treats status 1 as an open link and skips creatDev.
     */
    @Override
    public void CallBack_Event(long UserId, long type) {
        LogUtil.e("CallBack_Event type: " + type+", check : "+8204);
        if(longConnectDevice != null && UserId == longConnectDevice.getCameraHandle()){
            if(type == 100) {
                longConnectDevice.stopVideo();
                // 16-byte buffer. copt_data_to_arry fills it from the date struct, and SetParam
                // sends sdk_date_t.structSize() bytes of it.
                byte[] data = new byte[16];
                NetStruct.sdk_date_t date = new NetStruct.sdk_date_t();
                TimeZone tz = TimeZone.getDefault();
                Date d = new Date();
                Calendar cal = Calendar.getInstance();
                // Time zone in seconds from the raw offset, which leaves out daylight saving. For
                // UTC+8 this is 28800000 / 1000 = 28800.
                date.tzone = tz.getRawOffset() / 1000;
                date.year = (short) cal.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so March (2) is sent as 3.
                date.mon = (short) (cal.get(Calendar.MONTH) + 1);
                date.day = (byte) cal.get(Calendar.DAY_OF_MONTH);
                date.hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
                date.min = (byte) cal.get(Calendar.MINUTE);
                date.sec = (byte) cal.get(Calendar.SECOND);

                date.copt_data_to_arry(data);
                netapi.SetParam(longConnectDevice.getCameraHandle(),NetStruct.SDK_PARAM_TIME,NetStruct.SDK_PARAM_SET,data,NetStruct.sdk_date_t.structSize());
                if(!Utils.isXingweilai(getActivity())) {
                    // The two replies can reach getParamCB in either order. getParamCount combines
                    // them so that checkAPParam runs only after both have arrived.
                    netapi.GetParam(longConnectDevice.getCameraHandle(), NetStruct.SDK_PARAM_MCU, NetStruct.SDK_PARAM_GET, null, 0);
                    netapi.GetParam(longConnectDevice.getCameraHandle(), NetStruct.SDK_PARAM_RECORD, NetStruct.SDK_PARAM_GET, null, 0);
                }
                // Status 1 makes a later onStart for the same id fetch the parameters again
                // instead of reconnecting.
                longConnectDevice.setCameraStatus(1);
                LogUtil.e("isConnect status: "+longConnectDevice.getCameraStatus());
            }else if(type == 11 || type == 10
                    ){
                // Any status other than 1 makes the next onStart for the same id call creatDev
                // again.
                longConnectDevice.setCameraStatus(0);
            }
        }
    }

    @Override
    public void VideoDataCB(long handle, byte[] h264Data) {

    }

    @Override
    public void AudioDataCB(long UserId, byte[] pcmData, int size) {

    }

    @Override
    public void SearchDevice(byte[] data, int terminalCount) {

    }

    /**
     * Latest parsed parameter structs from getParamCB. checkAPParam reads both, and its confirm
     * button edits them in place and sends them back, so both must be set before the check runs.
     */
    NetStruct.sdk_mcu_param_t mcuParam;
    NetStruct.sdk_record_cfg_t recordCfgParam;
    /**
     * Parses each parameter reply and calls checkAPParam once both kinds have arrived since
     * getParamCount was last reset. Example: the record reply comes first, finds 0 and raises the
     * count to 100; the MCU reply then finds 100, runs the check and raises it to 110. In the
     * other order, the MCU reply finds 0 (count becomes 10) and the record reply finds 10 and runs
     * the check. A repeated reply of either kind only moves the count further away, so the check
     * does not run twice.
     */
    @Override
    public void getParamCB(long handle, int type, int subType, byte[] param, int size, int result) {
        LogUtil.e("getParamCB type: "+type+", subType: "+subType);
        if(type == NetStruct.SDK_PARAM_MCU){
            if(mcuParam!=null){
                mcuParam = null;
            }
            mcuParam = new NetStruct.sdk_mcu_param_t(param);
            if(getParamCount==100){
                checkAPParam();
            }
            getParamCount += 10;

        }else if(type == NetStruct.SDK_PARAM_RECORD){
            if(recordCfgParam!=null){
                recordCfgParam = null;
            }
            recordCfgParam = new NetStruct.sdk_record_cfg_t(param);
            if(getParamCount==10){
                checkAPParam();
            }
            getParamCount += 100;
        }
    }
    @Override
    public void setParamCB(long handle, int type, int subType, int result) {
        LogUtil.e(" setParamCB: "+ handle+", type: "+type +", subType: "+subType+", result: "+result);
    }
    @Override
    public void downloadDataCB(long handle, byte[] date, int size) {

    }
    /**
     * Called from the netsdk callback, so the dialog is built inside runOnUiThread. It prompts
     * when PIR is off (pir_enable 0), when the record mode is 0 or when alarm_times is 0. It does
     * nothing when Utils.isXingweilai is true. Any earlier prompt is dismissed first, so only one
     * is on screen.
     */
    public void checkAPParam(){
        if(!Utils.isXingweilai(getActivity())) {
            boolean okParam = true;
            if (mcuParam.pir_enable == 0) {
                okParam = false;
            }
            if (recordCfgParam.mode == 0 || recordCfgParam.alarm_times == 0) {
                okParam = false;
            }
            if (!okParam) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.remind);
                        builder.setMessage(R.string.Do_you_need_an_alarm_recording);
                        // Confirm writes back only the structs that failed the test. PIR gets
                        // pir_enable 2 and worktime 0. The record struct gets mode 1 and
                        // alarm_times 10, each only where it was 0. Each struct is sent with
                        // SetParam on the current longConnectDevice handle.
                        builder.setPositiveButton(R.string.makesure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mcuParam.pir_enable == 0) {
                                    // The buffer is sized by the struct so copt_data_to_arry can
                                    // serialise all edited fields into it.
                                    byte[] mcu = new byte[NetStruct.sdk_mcu_param_t.structSize()];
                                    mcuParam.pir_enable = 2;
                                    mcuParam.worktime = 0;

                                    mcuParam.copt_data_to_arry(mcu);
                                    netapi.SetParam(longConnectDevice.getCameraHandle(), NetStruct.SDK_PARAM_MCU, NetStruct.SDK_PARAM_SET, mcu, NetStruct.sdk_mcu_param_t.structSize());
                                }
                                if (recordCfgParam.mode == 0 || recordCfgParam.alarm_times == 0) {
                                    byte[] record = new byte[NetStruct.sdk_record_cfg_t.structSize()];
                                    if (recordCfgParam.mode == 0) {
                                        recordCfgParam.mode = 1;
                                    }
                                    if (recordCfgParam.alarm_times == 0) {
                                        recordCfgParam.alarm_times = 10;
                                    }
                                    recordCfgParam.copt_data_to_arry(record);
                                    netapi.SetParam(longConnectDevice.getCameraHandle(), NetStruct.SDK_PARAM_RECORD, NetStruct.SDK_PARAM_SET, record, NetStruct.sdk_record_cfg_t.structSize());
                                }
                            }
                        });
                        // Cancel only closes the prompt. The parameters stay unchanged and the
                        // prompt comes back the next time both replies arrive.
                        builder.setNegativeButton(R.string.cancle, null);
                        dialog = builder.create();
                        // Touches outside the dialog do not close it, so the user must pick one of
                        // the two buttons.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });

            }
        }


    }

    /**
     * Reuses rootView across view recreation, which is why onDestroyView detaches it from its old
     * parent. The footer is added only when the list has none, because a reused ListView keeps the
     * footer added before. init runs after listView and addDeviceIv are looked up, since it
     * attaches the adapter and the add-device click. The handler is created last.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_camera, container, false);
        }
        currentTime = System.currentTimeMillis();
        ptrLayout = rootView.findViewById(R.id.device_ptr_layout);
        addDeviceIv = addDeviceLayout.findViewById(R.id.add_device_iv);
        loadingHeader = new LoadingHeader(activity);
        // Keeps the loading header visible while a refresh runs; onRefreshBegin hides it again
        // after 2000 ms.
        ptrLayout.setKeepHeaderWhenRefresh(true);
        ptrLayout.setHeaderView(loadingHeader);
        ptrLayout.addPtrUIHandler(loadingHeader);
        deviceToken = activity.getDeviceToken();
        userName = UserPreferenceUtils.read("username", "");
        listView = rootView.findViewById(R.id.fragment_devices_lv);

        if (listView.getFooterViewsCount() < 1) {
            listView.addFooterView(addDeviceLayout);
        }

        init();
        handler = new RefreshHandler(this);
        return rootView;
    }


    /**
     * Returns the raw UTC offset in whole seconds as text. UTC+8 gives "28800" and UTC-5 gives
     * "-18000"; daylight saving is not included. The value is sent to the cloud with setTimeZone.
     */
    private String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        int rawOffset = tz.getRawOffset();
        return rawOffset / 1000 + "";
    }

    /**
     * Marks the fragment shown, resets the logout throttle and installs the pull-to-refresh
     * handler. A pull always ends its spinner after 2000 ms, whether or not a reply has arrived.
     * On a camera hotspot the pull rebuilds the one stored device from saved Wi-Fi credentials and
     * opens a fresh direct link. Elsewhere it picks the server for the saved area and asks the
     * cloud for the bind list.
     */
    @Override
    public void onResume() {
        super.onResume();
        setShown(true);
        timeOutTime = 0L;
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ptrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLayout.refreshComplete();
                    }
                }, 2000);

                // The "Wifi_Device" preferences map an SSID to a string of underscore-separated
                // fields. Only the entry stored for the current SSID is read.
                SharedPreferences sp = getActivity().getApplication().getSharedPreferences("Wifi_Device",
                        Context.MODE_PRIVATE);
                WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                LogUtil.e("Oncam"+wi.getSSID().indexOf("Onecam_")+", HOW"+wi.getSSID().indexOf("HOW"));
                // Hotspot mode needs the Utils app check and the matching SSID substring to agree.
                // Any other network goes to the cloud branch.
                if(( Utils.isOnecam(getActivity()) && wi.getSSID().indexOf("Onecam_")>=0) ||
                        (Utils.isXingweilai(getActivity()) && wi.getSSID().indexOf("HOW") >=0) ) {
                    // The database is emptied first, so in hotspot mode it holds at most the one
                    // device rebuilt from the saved entry.
                    DBManager.getInstance(getActivity()).deleteAllList();
                    String str = sp.getString(wi.getSSID(), "");
                    String deviceUid = null;
                    String devicePwd = null;
                    int deviceType = -1;
                    if(str !=null) {
                        // The fields are id, password and an optional numeric type. Example:
                        // "A1_p_10001" splits into three parts, giving id A1, password p and type
                        // 10001. "A1_p" leaves the type at -1. A value with no underscore leaves
                        // the id null, so nothing is inserted.
                        String[] array = str.split("_");
                        if(array.length>=2) {
                            deviceUid = array[0];
                            devicePwd = array[1];
                            if(array.length ==3){
                                deviceType = Integer.parseInt(array[2]);
                            }
                        }
                    }

                    if(deviceUid != null){
                        CameraDevice cd = new CameraDevice();
                        cd.setDeviceId(deviceUid);
                        cd.setDevicePassword(devicePwd);
                        cd.setOnLineStatus(1);
                        cd.setDeviceType(deviceType+"");
                        // Every type value, including 10001 and -1, gets the same generic camera
                        // nickname.
                        if(deviceType != -1){
                            switch (deviceType){
                                case 10001:

                                    cd.setNickName(getString(R.string.Camera));

                                    break;
                                default:
                                    cd.setNickName(getString(R.string.Camera));
                                    break;
                            }
                        }else {
                            cd.setNickName(getString(R.string.Camera));
                        }
                        DBManager.getInstance(getActivity()).insertDevice(cd);
                    }
                    // Rebuilds the rows from the database just written. Each row is flagged as AP
                    // mode, so convert hides its settings, share and cloud buttons.
                    // Integer.parseInt needs the stored type string to be numeric; the -1 default
                    // is stored as "-1".
                    synchronized (devicesList) {
                        devicesList.clear();
                        List<CameraDevice> cameraDevices = DBManager.getInstance(activity).queryAllList();
                        for (CameraDevice cameraDevice : cameraDevices) {
                            map.put(cameraDevice.getDeviceId(), 1);
                            ListDeviceStatus lds = new ListDeviceStatus(cameraDevice.getDeviceId(), -1, cameraDevice.getCaptureUrl(), cameraDevice.getNeedUpgrade(), cameraDevice.getBatteryLevel(), cameraDevice.getNickName(),cameraDevice.getDeviceServer(), cameraDevice.getManageType());
                            lds.setDevicePassword(cameraDevice.getDevicePassword());
                            lds.setDeviceType(deviceType);
                            if(cameraDevice.getDevicePassword()!=null){
                                lds.setStatus(1);
                            }
                            lds.setDeviceType(Integer.parseInt(cameraDevice.getDeviceType()));
                            lds.setApMode(true);
                            devicesList.add(lds);
                        }
                        // replaceAll and notifyDataSetChanged run on the UI thread here, because
                        // onRefreshBegin is called from the view.
                        adapter.replaceAll(devicesList);
                        adapter.notifyDataSetChanged();
                    }
                    // An earlier link is always torn down before the new one opens: listeners
                    // first, then destroyDev, then the field.
                    if(longConnectDevice!=null){
                        longConnectDevice.unregParamListener(CameraFragment.this);
                        longConnectDevice.unregAVListener(CameraFragment.this);
                        longConnectDevice.destroyDev();
                        longConnectDevice =null;
                    }
                    // getParamCount is reset before creatDev, so the two parameter replies that
                    // follow the connect event are counted from zero.
                    getParamCount = 0;
                    longConnectDevice = new Device(deviceUid);
                    longConnectDevice.regAVListener(CameraFragment.this);
                    longConnectDevice.regParamListener(CameraFragment.this);
                    longConnectDevice.creatDev(devicePwd);
                }else {
                    // area_type picks the server: 1, 0 and 99 each map to their own base URL, and
                    // any other value uses the same one as 0. The token is re-read from
                    // preferences, so the request uses the latest login.
                    deviceToken = UserPreferenceUtils.read("deviceToken", "");
                    int area = UserPreferenceUtils.read("area_type", 0);
                    if (1 == area) {
                        deviceUrl = "https://iot.usa.cloud.example:8080/";
                    } else if (area == 0) {
                        deviceUrl = "https://iot.cn.cloud.example:8080/";
                    } else if (99 == area) {
                        deviceUrl = "https://iot.test.example:8080/";
                    } else {
                        deviceUrl = "https://iot.cn.cloud.example:8080/";
                    }
                    RequestApiDataUtils.getInstance().getBindDevice(deviceUrl, deviceToken, BindDeviceInfo.class, CameraFragment.this);
                }

            }
        });



    }

    /**
     * Decides the mode on every start. A changed stored token means another login, so the list and
     * database are wiped and the new token and user name are adopted. On a camera hotspot the
     * stored device is rebuilt as in the pull handler, but an open link to the same id is kept.
     * Off the hotspot, any direct link is closed and cloud refreshes are queued on the handler.
     */
    @Override
    public void onStart() {
        super.onStart();
        isExist = false;
        String currentToken = UserPreferenceUtils.read("deviceToken", "");
        LogUtil.e("currentToken equals deviceToken = " + currentToken.equals(deviceToken));
        if (!currentToken.equals(deviceToken)) {
            synchronized (devicesList){
                devicesList.clear();
            }
            // Runs on the calling thread, outside the list lock. Records from the previous account
            // must be gone before the later loads read the table.
            DBManager.getInstance(activity).deleteAllList();
            deviceToken = currentToken;
            userName = UserPreferenceUtils.read("username", "");
        }

        SharedPreferences sp = getActivity().getApplication().getSharedPreferences("Wifi_Device",
                Context.MODE_PRIVATE);
        WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        if(( Utils.isOnecam(getActivity()) && wi.getSSID().indexOf("Onecam_")>=0) ||
                (Utils.isXingweilai(getActivity()) && wi.getSSID().indexOf("HOW") >=0) ) {
            DBManager.getInstance(getActivity()).deleteAllList();
            String str = sp.getString(wi.getSSID(), "");
            String deviceUid = null;
            String devicePwd = null;
            int deviceType = -1;
            if(str !=null) {
                String[] array = str.split("_");
                if(array.length>=2) {
                    deviceUid = array[0];
                    devicePwd = array[1];
                    if(array.length ==3){
                        deviceType = Integer.parseInt(array[2]);
                    }
                }
            }

            if(deviceUid != null){
                CameraDevice cd = new CameraDevice();
                cd.setDeviceId(deviceUid);
                cd.setDevicePassword(devicePwd);
                cd.setOnLineStatus(1);
                cd.setDeviceType(deviceType+"");
                if(deviceType != -1){
                    switch (deviceType){
                        case 10001:

                            cd.setNickName(getString(R.string.Camera));

                            break;
                        default:
                            cd.setNickName(getString(R.string.Camera));
                            break;
                    }
                }else {
                    cd.setNickName(getString(R.string.Camera));
                }

                DBManager.getInstance(getActivity()).insertDevice(cd);

            }
            synchronized (devicesList) {
                devicesList.clear();
                List<CameraDevice> cameraDevices = DBManager.getInstance(activity).queryAllList();
                for (CameraDevice cameraDevice : cameraDevices) {
                    map.put(cameraDevice.getDeviceId(), 1);
                    ListDeviceStatus lds = new ListDeviceStatus(cameraDevice.getDeviceId(), -1, cameraDevice.getCaptureUrl(), cameraDevice.getNeedUpgrade(), cameraDevice.getBatteryLevel(), cameraDevice.getNickName(),cameraDevice.getDeviceServer(), cameraDevice.getManageType());
                    lds.setDevicePassword(cameraDevice.getDevicePassword());
                    if(cameraDevice.getDevicePassword()!=null){
                        lds.setStatus(1);
                    }
                    lds.setDeviceType(Integer.parseInt(cameraDevice.getDeviceType()));
                    lds.setApMode(true);
                    devicesList.add(lds);
                }
                adapter.replaceAll(devicesList);
                adapter.notifyDataSetChanged();
            }
            // deviceUid is null when the current SSID has no saved entry. In that case any open
            // link is closed, and the list stays empty because the database was just cleared.
            if(deviceUid != null){
                boolean isInitCreate = false;
                getParamCount = 0;
                if(longConnectDevice!=null){
                    // A link to a different id is replaced. For the same id the link is reused:
                    // creatDev is repeated only when its status is not 1; otherwise only the two
                    // parameters are requested again, which repeats the alarm-recording check.
                    if(!longConnectDevice.getDeviceUid().equals(deviceUid)){
                        longConnectDevice.unregAVListener(CameraFragment.this);
                        longConnectDevice.unregParamListener(CameraFragment.this);
                        longConnectDevice.destroyDev();
                        longConnectDevice =null;
                        isInitCreate = true;
                    }else {
                        if(longConnectDevice.getCameraStatus()!=1) {
                            longConnectDevice.creatDev(devicePwd);
                        }else {
                            if(!Utils.isXingweilai(getActivity())) {
                                netapi.GetParam(longConnectDevice.getCameraHandle(), NetStruct.SDK_PARAM_MCU, NetStruct.SDK_PARAM_GET, null, 0);
                                netapi.GetParam(longConnectDevice.getCameraHandle(), NetStruct.SDK_PARAM_RECORD, NetStruct.SDK_PARAM_GET, null, 0);
                            }
                        }
                    }
                }else {
                    isInitCreate = true;
                }
                LogUtil.e("isInitCreate:"+isInitCreate+", deviceUid: "+deviceUid+", hasDevicePwd: "+(devicePwd != null));
                if(isInitCreate){
                    // Both listeners are registered before creatDev, so the connect event and the
                    // parameter replies reach this fragment.
                    longConnectDevice = new Device(deviceUid);
                    longConnectDevice.regAVListener(CameraFragment.this);
                    longConnectDevice.regParamListener(CameraFragment.this);
                    longConnectDevice.creatDev(devicePwd);
                }
            }else {
                if(longConnectDevice!=null){
                    longConnectDevice.unregParamListener(CameraFragment.this);
                    longConnectDevice.unregAVListener(CameraFragment.this);
                    longConnectDevice.destroyDev();
                    longConnectDevice =null;
                }
            }
        }else {
            // The value "update" in updateDeviceList asks for one extra bind-list fetch. The flag
            // is cleared right after the request, so it fires once.
            if ("update".equals(UserPreferenceUtils.read("updateDeviceList", ""))) {
                int area = UserPreferenceUtils.read("area_type", 0);
                if (1 == area) {
                    deviceUrl = "https://iot.usa.cloud.example:8080/";
                } else if (area == 0) {
                    deviceUrl = "https://iot.cn.cloud.example:8080/";
                } else if (99 == area) {
                    deviceUrl = "https://iot.test.example:8080/";
                } else {
                    deviceUrl = "https://iot.cn.cloud.example:8080/";
                }
                LogUtil.e("deviceToken empty = " + TextUtils.isEmpty(deviceToken));
                RequestApiDataUtils.getInstance().getBindDevice(deviceUrl, deviceToken, BindDeviceInfo.class, this);
                UserPreferenceUtils.save("updateDeviceList", "");
            }
            // Cloud mode never keeps a direct link open, so a link left over from hotspot mode is
            // closed here.
            if(longConnectDevice!=null){
                longConnectDevice.unregParamListener(CameraFragment.this);
                longConnectDevice.unregAVListener(CameraFragment.this);
                longConnectDevice.destroyDev();
                longConnectDevice =null;
            }
            LogUtil.e("onStart isFirst = " + isFirst);
            // On the first start, deviceUrl is still the one init took from the host activity,
            // unless the update branch above replaced it. The bind list and time zone are sent,
            // 0x15 refreshes cached names and battery at once, and the status poll starts after
            // 4000 ms. Later starts only schedule the poll after 2000 ms. The poll then repeats
            // every 60000 ms while the fragment is shown.
            if (isFirst) {
                RequestApiDataUtils.getInstance().getBindDevice(deviceUrl, deviceToken, BindDeviceInfo.class, this);
                RequestApiDataUtils.getInstance().setTimeZone(deviceUrl, deviceToken, getTimeZone(), CommonReturnBean.class, this);
                handler.sendEmptyMessage(0x15);
                handler.sendEmptyMessageDelayed(0x13, 4000);
                LogUtil.e("sendMessage 0x13");
                isFirst = false;
            }else {
                handler.sendEmptyMessageDelayed(0x13, 2000);
                LogUtil.e("sendMessage 0x13");
            }
            // Coming back from another app repeats the bind, time-zone and 0x15 reload. The status
            // poll was already scheduled above.
            if(inBackground){
                inBackground = false;
                RequestApiDataUtils.getInstance().getBindDevice(deviceUrl, deviceToken, BindDeviceInfo.class, this);
                RequestApiDataUtils.getInstance().setTimeZone(deviceUrl, deviceToken, getTimeZone(), CommonReturnBean.class, this);
                handler.sendEmptyMessage(0x15);
            }

        }
    }
    /**
     * shown is cleared first, so replies still in flight are ignored. Removing every pending
     * handler message also ends the self-rescheduling 0x13 and 0x16 loops until the next onStart
     * posts them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        setShown(false);
        LogUtil.e("onPause = " + shown);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // inBackground is set only when the top task's package differs from this app's, so moving
        // between this app's own screens does not trigger the reload in onStart.
        if(!isAppForeground(getContext().getApplicationInfo().packageName)){
            inBackground = true;
        }
    }

    /**
     * Compares the package of the top activity in the first running task with the given name.
     * Returns true only on an exact match with a non-empty package name.
     */
    private boolean isAppForeground(String packageName) {
        // Context.ACTIVITY_SERVICE服务就是当前系统现在运行的任务栈列表
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // 获取当前顶端Activity的所在包名
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(packageName)) {
            return true;
        }
        return false;
    }

    private boolean isShown() {
        return shown;
    }

    private void setShown(boolean shown) {
        this.shown = shown;
    }


    /**
     * Takes the server URL and token from the host activity, wires the footer's add button to the
     * popup and attaches a QuickAdapter over the shared devicesList. convert runs for each row it
     * binds and sets every view from the item, because ListView rows are reused for other items.
     */
    private void init() {
        deviceUrl = activity.getDeviceServer();
        deviceToken = activity.getDeviceToken();
        LogUtil.e("CameraFragment deviceToken empty =========================== " + TextUtils.isEmpty(deviceToken));
        addDeviceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });

        listView.setAdapter(adapter = new QuickAdapter<ListDeviceStatus>(getContext(), R.layout.item_devices_list, devicesList) {
            @Override
            protected void convert(BaseAdapterHelper helper, ListDeviceStatus item) {
                if (item != null) {
                    // Picks the preview source. If the item has a bitmap URL, that file is used.
                    // Otherwise the name is built from the user name and device id under the app's
                    // Preview folder on external storage; user "u1" and device "D9" give
                    // .../Preview/u1D9.jpg. A missing or undecodable file shows the default
                    // preview icon.
                    if (item != null && item.getBitmapUrl() != null) {
                        LogUtil.e("item.getBitmapUrl(): " + item.getBitmapUrl());
                        File file = new File(item.getBitmapUrl());
                        if (file != null && file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(item.getBitmapUrl());
                            if (bitmap == null) {
                                helper.setImageResource(R.id.item_devices_play_bg, R.drawable.preview_icon);
                            } else {
                                helper.setImageBitmap(R.id.item_devices_play_bg, bitmap);
                            }
                        } else {
                            helper.setImageResource(R.id.item_devices_play_bg, R.drawable.preview_icon);
                        }
                    } else {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        path = path + "/" + ConstantInfo.STORAGE_NAME + "/Preview/" + userName + item.getDeviceId() + ".jpg";
                        LogUtil.e("path: " + path);
                        File newFile = new File(path);

                        if (newFile != null && newFile.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            if (bitmap == null) {
                                helper.setImageResource(R.id.item_devices_play_bg, R.drawable.preview_icon);
                            } else {
                                helper.setImageBitmap(R.id.item_devices_play_bg, bitmap);
                            }
                        } else {
                            helper.setImageResource(R.id.item_devices_play_bg, R.drawable.preview_icon);
                        }
                    }
                    final TextView deviceStatus = helper.getView(R.id.item_devices_status);
                    itemDevicePlayIv = helper.getView(R.id.item_devices_play);
                    final ImageView loadingIv = helper.getView(R.id.item_devices_loading);
                    loadingIv.setImageResource(R.drawable.video_animation_loading);
                    //加载动画
                    final ImageView batteryView = helper.getView(R.id.item_devices_battery);
                    // The loading animation is started on every bind, even when the spinner is
                    // hidden just after.
                    final AnimationDrawable animationDrawable = (AnimationDrawable) loadingIv.getDrawable();
                    animationDrawable.start();
                    // Status -1 shows only the spinner and makes the preview unclickable. Status 1
                    // or 2 shows the play icon and allows a tap. Any other value shows the warning
                    // icon and the offline text, and blocks taps.
                    if (item.getStatus() == -1) {
                        loadingIv.setVisibility(View.VISIBLE);
                        itemDevicePlayIv.setVisibility(View.GONE);
                        deviceStatus.setVisibility(View.GONE);
                        helper.getView(R.id.framelayout).setClickable(false);
                    } else if ((item.getStatus() == 1) || (item.getStatus() == 2)) {
                        loadingIv.setVisibility(View.GONE);
                        itemDevicePlayIv.setVisibility(View.VISIBLE);
                        itemDevicePlayIv.setImageResource(R.drawable.demo_icon_play2);
                        helper.getView(R.id.framelayout).setClickable(true);
                        deviceStatus.setVisibility(View.GONE);
                    } else {
                        loadingIv.setVisibility(View.GONE);
                        itemDevicePlayIv.setVisibility(View.VISIBLE);
                        itemDevicePlayIv.setImageResource(R.drawable.video_topicon_warning);
                        helper.getView(R.id.framelayout).setClickable(false);
                        deviceStatus.setVisibility(View.VISIBLE);
                        deviceStatus.setText(R.string.off_line);
                    }

                    // Battery thresholds: below 0 uses icon 5, 0–20 icon 1, 21–50 icon 2, 51–75
                    // icon 3 and 76–100 icon 4. For example, 60 fails the 20 and 50 tests and
                    // stops at 75. A value above 100 matches no branch and leaves whatever icon
                    // the reused view already had.
                    if(item.getBatteryLevel()<0){
                        batteryView.setImageResource(R.drawable.icon_battery5);
                    }else if (item.getBatteryLevel() <= 20) {
                        batteryView.setImageResource(R.drawable.icon_battery1);
                    } else if (item.getBatteryLevel() <= 50) {
                        batteryView.setImageResource(R.drawable.icon_battery2);
                    } else if (item.getBatteryLevel() <= 75) {
                        batteryView.setImageResource(R.drawable.icon_battery3);
                    } else if (item.getBatteryLevel() <= 100) {
                        batteryView.setImageResource(R.drawable.icon_battery4);
                    }
                    // Two throttles apply: the listener's own 1000 ms gap and the 2500 ms
                    // lastClickTime shared by the whole fragment, checked under the fragment lock.
                    // The video screen gets the device id, manage type, AP flag and device type,
                    // plus the password only when one is known. Its result comes back under
                    // REQUEST_P2PVIDEO_CODE.
                    helper.setOnClickListener(R.id.framelayout, new onMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            synchronized (CameraFragment.this) {
                                long currentTime = System.currentTimeMillis();
                                if(currentTime - lastClickTime>=2500) {
                                    lastClickTime = currentTime;
                                    Intent intent = new Intent(activity, P2PVideoActivity.class);
                                    intent.putExtra("device_id", item.getDeviceId());
                                    intent.putExtra("manage_type", item.getManageType());
                                    LogUtil.e("deviceStatus has password: " + (item.getDevicePassword() != null)+", deviceType: "+item.getDeviceType());
                                    if (item.getDevicePassword() != null) {
                                        intent.putExtra("device_passwd", item.getDevicePassword());
                                    }
                                    intent.putExtra("isApMode", item.isApMode());
                                    intent.putExtra("device_type",item.getDeviceType());
                                    startActivityForResult(intent, REQUEST_P2PVIDEO_CODE);
                                    // Sets the activity's enter and exit animations to slide in
                                    // from the left and slide out to the right.
                                    activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            }
                        }
                    });
                    LogUtil.e("item.getDeviceId= ============" + item.getNickName());
                    // An empty or null nickname shows the battery_door string instead.
                    helper.setText(R.id.device_nick_name, TextUtils.isEmpty(item.getNickName()) ? getResources().getString(R.string.battery_door) : item.getNickName());
                    int manageType = item.getManageType();
                    // Share and cloud-transfer buttons appear only for manage type 0 rows that are
                    // not in AP mode, and only when Common.getTourist() is false. The else branch
                    // hides them so a reused row does not keep them.
                    if (manageType == 0 && !item.isApMode() && !Common.getTourist()) {
                        helper.getView(R.id.device_share).setVisibility(View.VISIBLE);
                        helper.setOnClickListener(R.id.device_share, new onMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                synchronized (CameraFragment.this) {
                                    long currentTime = System.currentTimeMillis();
                                    if(currentTime - lastClickTime>=2500) {
                                        lastClickTime = currentTime;
                                        Intent intent = new Intent(activity, ShareManagerActivity.class);
                                        intent.putExtra("device_server", deviceUrl);
                                        intent.putExtra("device_id", item.getDeviceId());
                                        startActivity(intent);
                                    }
                                }
                            }

                        });
                        helper.getView(R.id.device_cloud).setVisibility(View.VISIBLE);
                        helper.getView(R.id.device_cloud).setOnClickListener(new onMultiClickListener() {
                            @Override
                            public void onMultiClick(View v) {
                                synchronized (CameraFragment.this) {
                                    long currentTime = System.currentTimeMillis();
                                    if(currentTime - lastClickTime>=2500) {
                                        lastClickTime = currentTime;
                                        // Transfer results come back under REQUEST_TRANSFER_CODE;
                                        // RESULT_OK removes the device locally.
                                        Intent intent = new Intent(activity, TransferActivity.class);
                                        intent.putExtra("device_server", deviceUrl);
                                        intent.putExtra("device_id", item.getDeviceId());
                                        startActivityForResult(intent, REQUEST_TRANSFER_CODE);
                                    }
                                }
                            }
                        });
                    } else {
                        helper.getView(R.id.device_share).setVisibility(View.GONE);
                        helper.getView(R.id.device_cloud).setVisibility(View.GONE);
                    }
                    // AP-mode rows have no settings button. Here the settings button opens the
                    // delete confirmation. The id is stored in deleteDeviceId first, because the
                    // delete reply reads it from there.
                    if (item.isApMode()) {
                        helper.getView(R.id.device_settings).setVisibility(View.GONE);
                    } else {
                        helper.getView(R.id.device_settings).setVisibility(View.VISIBLE);
                        helper.setOnClickListener(R.id.device_settings, new onMultiClickListener() {
                                    @Override
                                    public void onMultiClick(View v) {
                                        synchronized (CameraFragment.this) {
                                            long currentTime = System.currentTimeMillis();
                                            if(currentTime - lastClickTime>=2500) {
                                                lastClickTime = currentTime;
                                                deleteDeviceId = item.getDeviceId();
                                                show( deleteDeviceId);
                                            }
                                        }
                                    }

                                }
                        );
                    }
                }
            }
        });
    }

    /**
     * Bottom popup, one third of the screen tall, with three ways to add a device. The activity
     * window is dimmed to alpha 0.5 while it shows and set back to 1 in the dismiss listener. The
     * LAN option is hidden when Utils.isAnba is true, and the scan option is hidden for tourists.
     * Each choice starts its screen for a result and then closes the popup.
     */
    private void showPopWindow() {
        View parent = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View popView = View.inflate(getContext(), R.layout.dialog_add_device, null);
        TextView handTv = popView.findViewById(R.id.hand_add_tv);
        TextView lanTv = popView.findViewById(R.id.lan_add_tv);
        TextView scanTv = popView.findViewById(R.id.scan_add_tv);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        final int heightPixels = getResources().getDisplayMetrics().heightPixels;

        final PopupWindow popupWindow = new PopupWindow(popView, widthPixels, heightPixels / 3);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Focusable, so the popup takes key events such as back while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        if(Utils.isAnba(getActivity())){
            lanTv.setVisibility(View.GONE);
        }
        if(Common.getTourist()){
            scanTv.setVisibility(View.GONE);
        }
        handTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ConnGuideActivity.class);
                intent.putExtra("opeatorType", 0);
                startActivityForResult(intent, REQUEST_NET_CODE);
                popupWindow.dismiss();
            }
        });
        // The LAN option closes any direct link before starting the connect guide. Its result is
        // handled under REQUEST_AP_CONNECT_CODE.
        lanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ConnGuideActivity.class);
                intent.putExtra("opeatorType", 1);
                if(longConnectDevice!=null){
                    longConnectDevice.unregAVListener(CameraFragment.this);
                    longConnectDevice.unregParamListener(CameraFragment.this);
                    longConnectDevice.destroyDev();
                    longConnectDevice =null;
                }
                startActivityForResult(intent, REQUEST_AP_CONNECT_CODE);
                popupWindow.dismiss();
            }
        });
        // The scanner's result comes back under REQUEST_CODE, carrying the share code.
        scanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        ColorDrawable dw = new ColorDrawable(0x30000000);
        popupWindow.setBackgroundDrawable(dw);
        backgroundAlpha(activity, 0.5f);
        // Anchored to the first child of the content view, at the bottom and centred horizontally.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f);
            }
        });
    }

    /**
     * Changes the alpha of the whole activity window. FLAG_DIM_BEHIND is added on every call, so
     * only the alpha value differs between the dimmed and normal states.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * rootView is kept across view recreation, so it is removed from its container here. The next
     * onCreateView can then return it without it still having a parent. Each row's current status
     * is then written to its stored record on a pool thread, under the list lock. Any exception
     * thrown here is swallowed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (devicesList){
                                for(ListDeviceStatus deviceStatus : devicesList){
                                    // A row with no stored record is skipped.
                                    CameraDevice cameraDevice = DBManager.getInstance(getContext()).queryDevice(deviceStatus.getDeviceId());
                                    if(cameraDevice != null) {
                                        cameraDevice.setOnLineStatus(deviceStatus.getStatus());
                                        DBManager.getInstance(getContext()).updateDevice(cameraDevice);
                                    }
                                }
                            }
                        }
                    }
            );
        }catch (Exception e){

        }
    }

    @Override
    public void onResponceStart(String apiName) {
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    /**
     * Dispatches every API reply by api name. base carries a string specific to the request: the
     * device id for per-device calls and the firmware version for the upgrade check. Nothing is
     * done while the fragment is not shown. In each branch, codes 122 and 130 are handled as an
     * expired token: if Utils.isXingweilai is true, stored credentials are blanked and the process
     * exits; otherwise the login screen replaces the whole activity stack.
     */
    @Override
    public void onSuccess(String apiName, final String base, Object object) {
        LogUtil.d("apiName: " + apiName + ", base: " + apiName + ", object:" + object);
        if (isShown()) {
            if ("dm/device_bind/get_all?".equals(apiName)) {
                if (object != null && object instanceof BindDeviceInfo) {
                    BindDeviceInfo info = (BindDeviceInfo) object;
                    int code = info.getRet_code();
                    switch (code) {
                        // On success, the server's ids become serverList, and a single-thread pool
                        // task merges each binding into the database and the list under the lock,
                        // then hands the list to the adapter on the UI thread. A new id gets a
                        // record with battery 100 and a loading row. A known id keeps its record
                        // but loses any stored password, and its row is flagged as non-AP.
                        case 0:
                            currentCount = 0;
                            BindDeviceInfo.ResultBean result = info.getResult();
                            count = result.getDevices().size();
                            // Cleared before the merge task refills it, so 0x11 prunes against
                            // this reply only.
                            serverList.clear();
                            LogUtil.e("serverList clear");
                            if (count != 0) {
                                devices = result.getDevices();
                                if (devices.size() == 0) {

                                    handler.sendEmptyMessage(0x11);
                                    break;
                                }
                                ThreadPoolProxyFactory.getSingleThreadPoolProxy().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (devicesList) {
                                            for (BindDeviceInfo.ResultBean.DevicesBean devicesBean : devices) {
                                                String deviceId = devicesBean.getDevice_id();
                                                int manage_type = devicesBean.getManage_type();
                                                serverList.add(deviceId);
                                                LogUtil.e("serverList add = " + deviceId);
                                                CameraDevice device = DBManager.getInstance(activity).queryDevice(deviceId);
                                                if (device == null) {
                                                    LogUtil.e("device is null");
                                                    device = new CameraDevice();
                                                    device.setManageType(manage_type);
                                                    device.setDeviceId(deviceId);
                                                    device.setBatteryLevel(100);
                                                    DBManager.getInstance(activity).insertDevice(device);
                                                    ListDeviceStatus lds = new ListDeviceStatus(deviceId, -1, null, 0, 100, "", "", manage_type);
                                                    lds.setApMode(false);
                                                    devicesList.add(lds);
                                                } else {
                                                    LogUtil.e("device is not null:" + device.getDeviceId());
                                                    device.setManageType(manage_type);
                                                    device.setDeviceId(deviceId);
                                                    // The password is cleared in both the record and the
                                                    // row. A later device-info reply supplies it again.
                                                    if(device.getDevicePassword()!=null){
                                                        device.setDevicePassword(null);
                                                    }
                                                    DBManager.getInstance(activity).updateDevice(device);
                                                    boolean findDevices = false;
                                                    // Only the first row with the id is updated. A row
                                                    // is added only when none matches, so repeated
                                                    // replies do not create duplicates.
                                                    for (ListDeviceStatus lds : devicesList) {
                                                        if (lds.getDeviceId().equals(deviceId)) {
                                                            lds.setManageType(manage_type);
                                                            lds.setDevicePassword(null);
                                                            lds.setApMode(false);
                                                            findDevices = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!findDevices) {
                                                        ListDeviceStatus lds = new ListDeviceStatus(deviceId, -1, null, 0, device.getBatteryLevel(), "", "", manage_type);
                                                        lds.setApMode(false);
                                                        devicesList.add(lds);
                                                    }
                                                }
                                            }
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (devicesList) {
                                                        adapter.replaceAll(devicesList);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                // 0x11 is posted right after the merge task is queued. Its pruning
                                // work also runs on getSingleThreadPoolProxy.
                                handler.sendEmptyMessage(0x11);

                                // With devices, the footer is set to the full screen width and 300
                                // dp high. With none, the branch below makes it three quarters of
                                // the screen height. A footer with no layout params keeps its
                                // size.
                                ViewGroup.LayoutParams layoutParams = addDeviceLayout.getLayoutParams();
                                if (layoutParams == null) {
                                    LogUtil.e("LayoutParams is null");
                                    break;
                                }
                                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                                layoutParams.height = DensityUtils.dp2px(activity, 300);
                                addDeviceLayout.setLayoutParams(layoutParams);
                                LogUtil.e("sendEmptyMessage 0x11");
                            } else {
                                // An empty bind list clears the rows at once and the database on a
                                // pool thread.
                                synchronized (devicesList) {
                                    devicesList.clear();
                                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            DBManager.getInstance(activity).deleteAllList();
                                        }
                                    });
                                    adapter.replaceAll(devicesList);
                                }
                                ViewGroup.LayoutParams layoutParam = addDeviceLayout.getLayoutParams();
                                if (layoutParam == null) {
                                    return;
                                }
                                layoutParam.width = getContext().getResources().getDisplayMetrics().widthPixels;
                                layoutParam.height = getContext().getResources().getDisplayMetrics().heightPixels * 3 / 4;
                                addDeviceLayout.setLayoutParams(layoutParam);
                            }
                            break;
                        case 100:
                            ToastUtils.getInstance().showToast(activity, R.string.param_is_not_currect);
                            break;
                        case 120:
                            ToastUtils.getInstance().showToast(activity, R.string.username_invalid);
                            break;
                        case 122:
                        case 130:
                            if(Utils.isXingweilai(getActivity())){
                                UserPreferenceUtils.save("username","");
                                UserPreferenceUtils.save("password","");
                                UserPreferenceUtils.save("deviceToken","");
                                System.exit(0);
                                break;

                            }
                            ToastUtils.getInstance().showToast(activity, R.string.token_is_outogdate_login_again);
                            try {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                                startActivity(intent);
                                activity.finish();
                            } catch (Exception e) {

                            }
                            break;
                        case 126:
                            ToastUtils.getInstance().showToast(activity, R.string.db_operation_error);
                            break;
                        // 153 is handled like an empty list for the footer only: it is enlarged,
                        // and the rows stay as they were.
                        case 153:
                            ViewGroup.LayoutParams layoutParam = addDeviceLayout.getLayoutParams();
                            if (layoutParam == null) {
                                return;
                            }
                            layoutParam.width = getContext().getResources().getDisplayMetrics().widthPixels;
                            layoutParam.height = getContext().getResources().getDisplayMetrics().heightPixels * 3 / 4;
                            addDeviceLayout.setLayoutParams(layoutParam);
                            break;
                        case 200:
                            ToastUtils.getInstance().showToast(activity, R.string.network_not_connected);
                            break;
                        default:
                            // Unknown codes show the raw code number followed by the server's
                            // error text.
                            Toast.makeText(activity, code + info.getErr_msg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            } else if ("dm/device_operation/get_status?".equals(apiName)) {
                if (object != null && object instanceof GetDeviceStatusBean) {
                    GetDeviceStatusBean bean = (GetDeviceStatusBean) object;
                    int code = bean.getRet_code();
                    switch (code) {
                        // base is the device id the status was asked for. Every row with that id
                        // takes the returned online status, and the adapter is refreshed so
                        // convert redraws the icon.
                        case 0:
                            int on_line_status = bean.getResult().getOn_line_status();
                            synchronized (devicesList) {
                                for (int i = 0; i < devicesList.size(); i++) {
                                    if (devicesList.get(i).getDeviceId().equals(base)) {
                                        devicesList.get(i).setStatus(on_line_status);
                                    }
                                }
                                if (isShown()) {
                                    adapter.replaceAll(devicesList);
                                }
                            }

                            break;
                        case 100:
                            ToastUtils.getInstance().showToast(activity, R.string.param_is_not_currect);
                            break;
                        case 122:
                        case 130:
                            if(Utils.isXingweilai(getActivity())){
                                UserPreferenceUtils.save("username","");
                                UserPreferenceUtils.save("password","");
                                UserPreferenceUtils.save("deviceToken","");
                                System.exit(0);
                                break;

                            }

                            try {
                                // A poll asks for status once per device, so one expired token
                                // produces several replies. The 3000 ms window on timeOutTime lets
                                // only the first one open the login screen.
                                if (System.currentTimeMillis() - timeOutTime > 3000) {
                                    ToastUtils.getInstance().showToast(activity, R.string.token_is_outogdate_login_again);
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                                    startActivity(intent);
                                    activity.finish();
                                    timeOutTime = System.currentTimeMillis();
                                }
                            } catch (Exception e) {
                            }

                            break;
                        case 126:
                            ToastUtils.getInstance().showToast(activity, R.string.db_operation_error);
                            break;
                        case 153:
                            ToastUtils.getInstance().showToast(activity, R.string.quary_no_data);
                            break;
                        case 200:
                            ToastUtils.getInstance().showToast(activity, R.string.network_not_connected);
                            break;
                        default:
                            break;

                    }
                }

            } else if ("dm/share_device/share_device_add_share_user".equals(apiName)) {
                if (object != null && object instanceof CommonReturnBean) {
                    CommonReturnBean bean = (CommonReturnBean) object;
                    int code = bean.getRet_code();
                    switch (code) {
                        // A successful share-code add fetches the bind list again, so the new
                        // device shows up.
                        case 0:
                            ToastUtils.getInstance().showToast(activity, R.string.device_add_success);
                            RequestApiDataUtils.getInstance().getBindDevice(deviceUrl, deviceToken, BindDeviceInfo.class, this);
                            break;
                        case 122:
                        case 130:
                            if(Utils.isXingweilai(getActivity())){
                                UserPreferenceUtils.save("username","");
                                UserPreferenceUtils.save("password","");
                                UserPreferenceUtils.save("deviceToken","");
                                System.exit(0);
                                break;

                            }
                            ToastUtils.getInstance().showToast(activity, R.string.token_is_outogdate_login_again);
                            try {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                                startActivity(intent);
                                activity.finish();
                            } catch (Exception e) {

                            }
                            break;
                        case 132:
                            ToastUtils.getInstance().showToast(activity, R.string.add_device_already_exist);
                            break;
                        case 1001:
                            ToastUtils.getInstance().showToast(activity, R.string.share_code_not_valid);
                            break;
                        case 1002:
                            ToastUtils.getInstance().showToast(activity, R.string.full_device_bind);
                            break;
                        case 1003:
                            ToastUtils.getInstance().showToast(activity, R.string.share_device_is_not_exist);
                            break;
                        case 1004:
                            ToastUtils.getInstance().showToast(activity, R.string.share_user_id_is_not_exist);
                            break;
                        case 1005:
                            ToastUtils.getInstance().showToast(activity, R.string.share_user_is_exist);
                            break;
                        case 1013:
                            ToastUtils.getInstance().showToast(activity, R.string.add_device_already_exist);
                            break;
                        default:
                            ToastUtils.getInstance().showToast(activity, R.string.device_add_failed);
                            break;
                    }
                }

            } else if ("dm/device_operation/get_multi_device_status?".equals(apiName)) {
                if (object != null && object instanceof MultiDeviceBean) {
                    MultiDeviceBean bean = (MultiDeviceBean) object;
                    int code = bean.getRet_code();
                    switch (code) {
                        // Only the in-memory statuses change here; the adapter is not refreshed,
                        // so rows show the new values the next time they are drawn.
                        case 0:
                            List<MultiDeviceBean.ResultBean.DevicesBean> devices = bean.getResult().getDevices();
                            for (int i = 0; i < devices.size(); i++) {
                                String deviceId = devices.get(i).getDevice_id();
                                int onLineStatus = devices.get(i).getOn_line_status();

                                synchronized (devicesList) {
                                    for (int j = 0; j < devicesList.size(); j++) {
                                        if (devicesList.get(j).getDeviceId().equals(deviceId)) {
                                            devicesList.get(j).setStatus(onLineStatus);
                                        }
                                    }

                                }
                            }
                            break;
                        case 100:
                            ToastUtils.getInstance().showToast(activity, R.string.param_is_not_currect);
                            break;
                        case 122:
                        case 130:
                            if(Utils.isXingweilai(getActivity())){
                                UserPreferenceUtils.save("username","");
                                UserPreferenceUtils.save("password","");
                                UserPreferenceUtils.save("deviceToken","");
                                System.exit(0);
                                break;

                            }
                            ToastUtils.getInstance().showToast(activity, R.string.token_is_outogdate_login_again);
                            {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                                startActivity(intent);
                                activity.finish();
                            }
                            break;
                        case 126:
                            ToastUtils.getInstance().showToast(activity, R.string.db_operation_error);
                            break;
                        case 133:
                            ToastUtils.getInstance().showToast(activity, R.string.share_device_is_not_exist);
                            break;
                        case 150:
                            ToastUtils.getInstance().showToast(activity, R.string.full_device_bind);
                            break;
                        case 200:
                            ToastUtils.getInstance().showToast(activity, R.string.network_not_connected);
                            break;
                        case 153:
                            ToastUtils.getInstance().showToast(activity, R.string.quary_no_data);
                            break;
                        default:
                            ToastUtils.getInstance().showToast(activity, R.string.system_error);
                            break;
                    }
                }
            } else if ("ota/check_need_upgrade?".equals(apiName)) {
                if (object != null && object instanceof NeedUpgradeBean) {
                    NeedUpgradeBean upgradeBean = (NeedUpgradeBean) object;
                    int code = upgradeBean.getRet_code();
                    switch (code) {
                        case 0:
                            final int need_upgrade = upgradeBean.getResult().getNeed_upgrade();

                            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                                @Override
                                public void run() {
                                    List<CameraDevice> cameraDevices = DBManager.getInstance(getContext()).queryAllList();
                                    for (CameraDevice device : cameraDevices) {
                                        // base holds the firmware version the check was made for.
                                        // Devices with a different non-empty version are skipped,
                                        // while devices with no stored version also take the
                                        // result. Both the record and matching rows get the flag.
                                        if (!TextUtils.isEmpty(device.getDeviceVersion()) && !device.getDeviceVersion().equals(base)) {
                                            continue;
                                        }
                                        device.setNeedUpgrade(need_upgrade);
                                        DBManager.getInstance(activity).updateDevice(device);
                                        synchronized (devicesList) {
                                            for (int i = 0; i < devicesList.size(); i++) {
                                                if (devicesList.get(i).getDeviceId().equals(device.getDeviceId())) {
                                                    devicesList.get(i).setNeedUpgrade(need_upgrade);
                                                }
                                            }

                                        }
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
                    UserDeviceInfo info = (UserDeviceInfo) object;
                    int code = info.getRet_code();
                    switch (code) {
                        case 0:
                            UserDeviceInfo.ResultBean result = info.getResult();
                            CameraDevice cameraDevice = DBManager.getInstance(getContext()).queryDevice(base);
                            if (cameraDevice != null) {
                                cameraDevice.getDeviceVersion();
                            }
                            // Runs on a pool thread under the list lock. If external storage is
                            // mounted, the row's preview path is set to this user's Preview file
                            // for the device, and the record gets the same path. The password,
                            // device type and user name from the reply are then copied into the
                            // record, and password and type also into the row. This password is
                            // what a later tap passes to the video screen as device_passwd.
                            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (devicesList) {
                                        for (int i = 0; i < devicesList.size(); i++) {
                                            if (devicesList.get(i).getDeviceId().equals(base)) {
                                                CameraDevice cameraDevice = DBManager.getInstance(getContext()).queryDevice(base);
                                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                                    String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                                    // filePath is a shared field and is reassigned for
                                                    // each matching row just before use.
                                                    filePath = sdPath + "/" + ConstantInfo.STORAGE_NAME + "/Preview/" + userName + devicesList.get(i).getDeviceId() + ".jpg";
                                                    devicesList.get(i).setBitmapUrl(filePath);
                                                    if (cameraDevice != null) {
                                                        cameraDevice.setCaptureUrl(filePath);
                                                    }
                                                }

                                                if (cameraDevice != null) {
                                                    devicesList.get(i).setManageType(cameraDevice.getManageType());
                                                    cameraDevice.setManageType(cameraDevice.getManageType());
                                                    cameraDevice.setDevicePassword(result.getDevice_passwd());
                                                    devicesList.get(i).setDevicePassword(result.getDevice_passwd());
                                                    LogUtil.e("base: "+base+", has password: "+(result.getDevice_passwd() != null));
                                                    // Stored as text because the record keeps the type
                                                    // as a string, which later code reads back with
                                                    // Integer.parseInt.
                                                    cameraDevice.setDeviceType(result.getDevice_type()+"");
                                                    devicesList.get(i).setDeviceType(result.getDevice_type());
                                                    cameraDevice.setDeviceUsername(result.getDevice_username());
                                                }
                                                if (cameraDevice != null) {
                                                    DBManager.getInstance(getContext()).updateDevice(cameraDevice);
                                                }

                                            }
                                        }
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

            } else if ("dm/device/get_device_alias?".equals(apiName)) {
                if (object != null && object instanceof DeviceAliasListBean) {
                    final DeviceAliasListBean bean = (DeviceAliasListBean) object;
                    int code = bean.getRet_code();
                    switch (code) {
                        case 0:
                            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Each alias becomes the nickname of every row with the same
                                    // id and of the stored record, if one exists.
                                    DeviceAliasListBean.ResultBean data = bean.getResult();
                                    List<DeviceAliasListBean.ResultBean.DevicesBean> devices = data.getDevices();

                                    for (int i = 0; i < devices.size(); i++) {
                                        DeviceAliasListBean.ResultBean.DevicesBean devicesBean = devices.get(i);
                                        String device_id = devicesBean.getDevice_id();
                                        String alias = devicesBean.getAlias();

                                        for (int j = 0; j < devicesList.size(); j++) {
                                            if (devicesList.get(j).getDeviceId().equals(device_id)) {
                                                devicesList.get(j).setNickName(alias);
                                            }
                                        }
                                        synchronized (devicesList) {
                                        CameraDevice cameraDevice = DBManager.getInstance(activity).queryDevice(device_id);
                                        if (cameraDevice != null) {
                                            cameraDevice.setNickName(alias);
                                        }
                                        if (cameraDevice != null) {
                                            DBManager.getInstance(activity).updateDevice(cameraDevice);
                                        }
                                        }
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            } else if ("um/device_bind/get_device_server?".equals(apiName)) {
                if (object != null && object instanceof DeviceServerBean) {
                    final DeviceServerBean bean = (DeviceServerBean) object;
                    int code = bean.getRet_code();
                    switch (code) {
                        // A server reply also triggers a device-info request for the same id. The
                        // row's URL is built from the returned host with a fixed port, or left
                        // empty when the host is empty. The stored record always gets the built
                        // string.
                        case 0:
                            RequestApiDataUtils.getInstance().getDeviceInfor(deviceUrl, deviceToken, base, UserDeviceInfo.class, CameraFragment.this);
                            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (devicesList) {
                                    for (int i = 0; i < devicesList.size(); i++) {
                                        if (devicesList.get(i).getDeviceId().equals(base)) {
                                            CameraDevice cameraDevice = DBManager.getInstance(activity).queryDevice(base);
                                            if (cameraDevice != null) {
                                                final String server = bean.getResult().getServer();
                                                final String deviceUrl = "https://" + server + ":8080/";
                                                devicesList.get(i).setDeviceUrl(TextUtils.isEmpty(server) ? "" : deviceUrl);
                                                cameraDevice.setDeviceServer(deviceUrl);
                                                int manageType = cameraDevice.getManageType();
                                                devicesList.get(i).setManageType(manageType);
                                                DBManager.getInstance(activity).updateDevice(cameraDevice);
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!TextUtils.isEmpty(deviceUrl)) {
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }else if("dm/device_bind/del_device".equals(apiName)){
                if(object!=null && object instanceof CommonReturnBean){
                    final CommonReturnBean bean = (CommonReturnBean) object;
                    // Closes the alarm prompt if it is open. The delete confirmation already
                    // closed itself when confirmed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    switch (bean.getRet_code()){
                        // Removes the id held in deleteDeviceId from the database and the list,
                        // then refreshes the adapter. deleteDeviceId keeps its value afterwards.
                        case 0:
                            ToastUtils.getInstance().showToast(activity, R.string.delete_success);
                            synchronized (devicesList) {
                                String uid = deleteDeviceId;

                                DBManager.getInstance(getContext()).deleteDevice(
                                        DBManager.getInstance(getContext()).queryDevice(uid));
                                ListDeviceStatus backlds = null;
                                for (ListDeviceStatus lds : devicesList) {
                                    if (lds.getDeviceId().equals(uid)) {
                                        backlds = lds;
                                        break;
                                    }

                                }
                                if (backlds != null) {
                                    devicesList.remove(backlds);
                                }
                                adapter.replaceAll(devicesList);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        // Only 130 is handled as an expired token here. Other codes, including
                        // 122, show the server's message. This path starts the login screen
                        // without finishing the host activity.
                        case 130:
                        {
                            if(Utils.isXingweilai(getActivity())){
                                UserPreferenceUtils.save("username","");
                                UserPreferenceUtils.save("password","");
                                UserPreferenceUtils.save("deviceToken","");
                                System.exit(0);
                                break;

                            }
                            ToastUtils.getInstance().showToast(activity, R.string.token_is_outogdate_login_again);
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                            startActivity(intent);
                            break;
                        }
                        default:
                            ToastUtils.getInstance().showToast(activity, bean.getErr_msg());
                    }
                }
            }

        }
    }

    /**
     * Failures are handled only while the fragment is shown. For the bind list with error 200, the
     * footer is sized by whether rows already exist, as in the success path. The not-connected
     * toast is skipped while Utils.isAPMode reports either hotspot kind.
     */
    @Override
    public void onFailure(String apiName, Throwable throwable, int errorNo, String errorMsg) {
        System.out.println("apiName: " + apiName + ", errorNo: " + errorNo + ", errorMsg: " + errorMsg + ", isShown(): " + isShown());

        if (isShown()) {
            System.out.println("apiName: " + apiName + ", errorNo: " + errorNo + ", errorMsg: " + errorMsg);
            if (errorNo == 200 && "dm/device_bind/get_all?".equals(apiName)) {
                if (devicesList.size() == 0) {
                    ViewGroup.LayoutParams layoutParam = addDeviceLayout.getLayoutParams();
                    if (layoutParam == null) {
                        return;
                    }
                    layoutParam.width = getContext().getResources().getDisplayMetrics().widthPixels;
                    layoutParam.height = getContext().getResources().getDisplayMetrics().heightPixels * 3 / 4;
                    addDeviceLayout.setLayoutParams(layoutParam);
                } else {
                    ViewGroup.LayoutParams layoutParams = addDeviceLayout.getLayoutParams();
                    if (layoutParams == null) {
                        return;
                    }
                    layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                    layoutParams.height = DensityUtils.dp2px(activity.getApplicationContext(), 300);
                    addDeviceLayout.setLayoutParams(layoutParams);
                }

                if (!Utils.isAPMode(getContext(), "Onecam") && !Utils.isAPMode(getContext(), "HOW")) {
                    ToastUtils.getInstance().showToast(activity, R.string.network_not_connected);
                }
            }else if("dm/device_bind/del_device".equals(apiName)){
                ToastUtils.getInstance().showToast(activity, R.string.network_not_connected);
            }

        }
    }

    /**
     * Handles results from the child screens started above, keyed by request code. Most branches
     * remove or refresh a row using the device_id extra and then push the list to the adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("requestCode = " + requestCode + "resultCode = " + resultCode + ", data = " + data);
        // The scanner returns a share code under INTENT_EXTRA_KEY_QR_SCAN. It is sent with
        // addShareDevice, and the reply lands in onSuccess under the share-device api name.
        if (requestCode == REQUEST_CODE) {
            LogUtil.e(this, "scan shareCode success");
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String shareCode = extras.getString(INTENT_EXTRA_KEY_QR_SCAN);
                    RequestApiDataUtils.getInstance().addShareDevice(deviceUrl, deviceToken, shareCode, CommonReturnBean.class, this);
                    LogUtil.e(this, "二维码解析结果" + shareCode);
                }
            } else {
                LogUtil.e(this, "data is null");
            }

        } else if (requestCode == REQUEST_SETTINGS_CODE) {
            synchronized (devicesList) {
                // RESULT_OK deletes the device from the database and the list. Any other result
                // only reloads the row's nickname from the database. Both cases run under the list
                // lock and end with an adapter refresh.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String uid = data.getStringExtra("device_id");

                        DBManager.getInstance(getContext()).deleteDevice(
                                DBManager.getInstance(getContext()).queryDevice(uid));
                        ListDeviceStatus backlds = null;
                        for (ListDeviceStatus lds : devicesList) {
                            if (lds.getDeviceId().equals(uid)) {
                                backlds = lds;
                                break;
                            }

                        }
                        if (backlds != null) {
                            devicesList.remove(backlds);
                        }
                    }
                } else {

                    LogUtil.e("data: " + data);
                    if (data != null) {
                        String uid = data.getStringExtra("device_id");
                        LogUtil.e("uid: " + uid);
                        for (ListDeviceStatus lds : devicesList) {
                            if (lds.getDeviceId().equals(uid)) {
                                lds.setNickName(DBManager.getInstance(getContext()).queryDevice(uid).getNickName());
                                LogUtil.e("getNickName: " + DBManager.getInstance(getContext()).queryDevice(uid).getNickName());
                                break;
                            }

                        }
                    }
                }
                adapter.replaceAll(devicesList);
                adapter.notifyDataSetChanged();
            }

        } else if (requestCode == REQUEST_AP_CONNECT_CODE) {
            System.out.println("zg ap connect 0000000");
            // With result data, rows and records are cleared and the same bind, time-zone, 0x15
            // and delayed 0x13 requests as a first start are sent. Without data, the list is
            // cleared, any direct link is closed, and a pool task rebuilds the rows from the
            // database as AP rows. That task opens a link per record, so the field ends up holding
            // the last one.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    System.out.println("zg ap connect 11111111");
                    synchronized (devicesList) {
                        DBManager.getInstance(activity).deleteAllList();
                        devicesList.clear();
                        adapter.replaceAll(devicesList);
                        adapter.notifyDataSetChanged();

                    }


                    RequestApiDataUtils.getInstance().getBindDevice(deviceUrl, deviceToken, BindDeviceInfo.class, this);
                    RequestApiDataUtils.getInstance().setTimeZone(deviceUrl, deviceToken, getTimeZone(), CommonReturnBean.class, this);
                    handler.sendEmptyMessage(0x15);
                    handler.sendEmptyMessageDelayed(0x13, 4000);
                } else {
                    System.out.println("zg ap connect 2222222");
                    devicesList.clear();
                    if(longConnectDevice!=null){
                        longConnectDevice.unregAVListener(CameraFragment.this);
                        longConnectDevice.unregParamListener(CameraFragment.this);
                        longConnectDevice.destroyDev();
                        longConnectDevice =null;
                    }

                    ThreadPoolProxyFactory.getSingleThreadPoolProxy().execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (devicesList) {
                                List<CameraDevice> cameraDevices = DBManager.getInstance(activity).queryAllList();
                                for (CameraDevice cameraDevice : cameraDevices) {
                                    map.put(cameraDevice.getDeviceId(), 1);
                                    ListDeviceStatus lds = new ListDeviceStatus(cameraDevice.getDeviceId(), -1, cameraDevice.getCaptureUrl(), cameraDevice.getNeedUpgrade(), cameraDevice.getBatteryLevel(), cameraDevice.getNickName(), cameraDevice.getDeviceServer(), cameraDevice.getManageType());
                                    lds.setDevicePassword(cameraDevice.getDevicePassword());
                                    lds.setDeviceType(Integer.parseInt(cameraDevice.getDeviceType()));
                                    if(cameraDevice.getDevicePassword()!=null){
                                        lds.setStatus(1);
                                    }
                                    lds.setDeviceType(Integer.parseInt(cameraDevice.getDeviceType()));
                                    lds.setApMode(true);
                                    // When Utils.isXingweilai is true, each rebuilt device id is
                                    // saved as a preference key with the value "true".
                                    if(Utils.isXingweilai(activity)){
                                        UserPreferenceUtils.save(lds.getDeviceId(),"true");
                                    }
                                    LogUtil.e(" 22222 cameraDevice has password:   " + (cameraDevice.getDevicePassword() != null)+", deviceType:"+cameraDevice.getDeviceType());
                                    devicesList.add(lds);
                                    longConnectDevice = new Device(lds.getDeviceId());
                                    longConnectDevice.regAVListener(CameraFragment.this);
                                    longConnectDevice.regParamListener(CameraFragment.this);
                                    longConnectDevice.creatDev(lds.getDevicePassword());

                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.replaceAll(devicesList);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }

                        }
                    });
                }
            }
        } else if (requestCode == REQUEST_NET_CODE) {
            LogUtil.e("requestCode data: " + data);
            // A newly networked device is read from the database. A matching row gets its
            // nickname, password and type refreshed; otherwise a row is added with the stored
            // online status. The adapter update is posted to the UI thread.
            if (data != null) {
                String uid = data.getStringExtra("device_id");
                synchronized (devicesList) {
                    LogUtil.e("requestCode uid: " + uid);
                    boolean findData = false;
                    for (ListDeviceStatus lds : devicesList) {
                        if (lds.getDeviceId().equals(uid)) {
                            CameraDevice cd = DBManager.getInstance(getContext()).queryDevice(uid);
                            lds.setNickName(cd.getNickName());
                            LogUtil.e("cd has password: "+(cd.getDevicePassword() != null)+", uid: "+uid);
                            lds.setDevicePassword(cd.getDevicePassword());
                            lds.setDeviceType(Integer.parseInt(cd.getDeviceType()));
                            findData = true;
                            break;
                        }
                    }
                    if (!findData) {
                        CameraDevice cd = DBManager.getInstance(getContext()).queryDevice(uid);
                        ListDeviceStatus lds = new ListDeviceStatus(cd.getDeviceId(),  cd.getOnLineStatus(), cd.getCaptureUrl(), cd.getNeedUpgrade(), cd.getBatteryLevel(), cd.getNickName(), cd.getDeviceServer(), cd.getManageType());
                        lds.setDevicePassword(cd.getDevicePassword());
                        lds.setDeviceType(Integer.parseInt(cd.getDeviceType()));
                        devicesList.add(lds);
                    }

                    if(Utils.isXingweilai(activity)){
                        UserPreferenceUtils.save(uid,"true");
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.replaceAll(devicesList);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }

        }else if(requestCode == REQUEST_P2PVIDEO_CODE){
            synchronized (devicesList) {
                // RESULT_CANCELED, which a plain back press returns, updates the row's nickname
                // from the nick_name extra, or from the stored nickname when that extra is empty.
                // RESULT_OK means the device was removed on that screen, so it is dropped from the
                // database and the list.
                if(resultCode == Activity.RESULT_CANCELED){
                    if(data != null) {
                        String uid = data.getStringExtra("device_id");
                        LogUtil.e("uid: "+uid);
                        String nickName = data.getStringExtra("nick_name");
                        for (ListDeviceStatus lds : devicesList) {
                            if (lds.getDeviceId().equals(uid)) {
                                if(nickName==null || nickName.length() ==0){
                                    lds.setNickName(DBManager.getInstance(getActivity()).queryDevice(uid).getNickName());
                                    LogUtil.e("getNickName: " + DBManager.getInstance(getActivity()).queryDevice(uid).getNickName());
                                }else{
                                    lds.setNickName(nickName);
                                    LogUtil.e("nickName: "+nickName);
                                }
                                break;
                            }

                        }
                    }
                }else if(resultCode == Activity.RESULT_OK){
                    if(data != null) {
                        String uid = data.getStringExtra("device_id");

                        DBManager.getInstance(getContext()).deleteDevice(
                                DBManager.getInstance(getContext()).queryDevice(uid));
                        ListDeviceStatus backlds = null;
                        for (ListDeviceStatus lds : devicesList) {
                            if (lds.getDeviceId().equals(uid)) {
                                backlds = lds;
                                break;
                            }

                        }
                        if (backlds != null) {
                            devicesList.remove(backlds);
                        }
                    }
                }
                adapter.replaceAll(devicesList);
                adapter.notifyDataSetChanged();
            }

        }else if(requestCode == REQUEST_TRANSFER_CODE){
            // RESULT_OK from the transfer screen removes the device from the database and the list
            // in the same way. Other results leave the list unchanged.
            if(resultCode == Activity.RESULT_OK){
                synchronized (devicesList) {
                    if(data != null) {
                        String uid = data.getStringExtra("device_id");

                        DBManager.getInstance(getContext()).deleteDevice(
                                DBManager.getInstance(getContext()).queryDevice(uid));
                        ListDeviceStatus backlds = null;
                        for (ListDeviceStatus lds : devicesList) {
                            if (lds.getDeviceId().equals(uid)) {
                                backlds = lds;
                                break;
                            }

                        }
                        if (backlds != null) {
                            devicesList.remove(backlds);
                        }
                    }
                    adapter.replaceAll(devicesList);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }


    /**
     * Drives the cloud refresh chain on the thread whose looper it was built on. Every message
     * first checks the network and does nothing while the phone is on a camera hotspot. It then
     * resolves the fragment through the weak reference and does nothing if it is gone.
     */
    private class RefreshHandler extends Handler {
        private final WeakReference<CameraFragment> mFragment;

        public RefreshHandler(CameraFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            LogUtil.e("receive message "+msg.what);
            SharedPreferences sp = getActivity().getApplication().getSharedPreferences("Wifi_Device",
                    Context.MODE_PRIVATE);
            WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            LogUtil.e("Oncam"+wi.getSSID().indexOf("Onecam_")+", HOW"+wi.getSSID().indexOf("HOW"));
            // Continues only when neither hotspot condition holds, the opposite of the test in
            // onStart and the pull handler.
            if(( !Utils.isOnecam(getActivity()) || wi.getSSID().indexOf("Onecam_")<0) &&
                  (!Utils.isXingweilai(getActivity()) || wi.getSSID().indexOf("HOW") <0) ) {
                final CameraFragment cameraFragment = mFragment.get();
                if (cameraFragment != null) {
                    switch (msg.what) {
                        // 0x11 prunes on a pool thread: every stored device whose id is not in
                        // serverList is removed from the list and deleted from the database. 0x12
                        // is then posted from the UI thread to fetch details for the rows that
                        // remain.
                        case 0x11:
                            ThreadPoolProxyFactory.getSingleThreadPoolProxy().execute(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (devicesList) {
                                        Map<String, Integer> map = new HashMap<String, Integer>();
                                        List<CameraDevice> cameraDevices = DBManager.getInstance(cameraFragment.getActivity()).queryAllList();
                                        LogUtil.e("cameraDevices.size() = " + cameraDevices.size());
                                        if (cameraDevices != null && cameraDevices.size() > 0) {
                                            for (CameraDevice cameraDevice : cameraDevices) {
                                                map.put(cameraDevice.getDeviceId(), 1);
                                                LogUtil.e("map.put = " + cameraDevice.getDeviceId());
                                                if (serverList != null && !serverList.contains(cameraDevice.getDeviceId())) {
                                                    LogUtil.e("cameraDevice.getDeviceId = " + cameraDevice.getDeviceId() + "deviceList.size = " + devicesList.size());
                                                    try {
                                                        for (Iterator<ListDeviceStatus> next = devicesList.iterator(); next.hasNext(); ) {
                                                            ListDeviceStatus listDeviceStatus = next.next();
                                                            LogUtil.e("next = " + listDeviceStatus.getDeviceId());
                                                            if (listDeviceStatus.getDeviceId().equals(cameraDevice.getDeviceId())) {
                                                                devicesList.remove(listDeviceStatus);
                                                                LogUtil.e("next remove");
                                                                DBManager.getInstance(cameraFragment.getActivity()).deleteDevice(cameraDevice);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        // An exception during removal is logged, and the
                                                        // scan moves on to the next stored device.
                                                        LogUtil.e("e = " + e.getMessage());
                                                        e.printStackTrace();
                                                    }
                                                }
                                                LogUtil.e("serviceList = " + serverList.size());
                                            }
                                        }
                                        cameraFragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendEmptyMessage(0x12);
                                            }
                                        });
                                    }
                                }
                            });
                            break;
                        // 0x12 sends, for each row, a device-info, a device-server and a status
                        // request. It then sends one alias request with all ids joined by commas
                        // and the trailing comma cut: rows A and B give "A,B," and then "A,B". An
                        // empty list stops before any request.
                        case 0x12:
                            synchronized (devicesList) {
                                LogUtil.e("0x12 = " + devicesList.size());
                                if (devicesList.size() == 0) {
                                    break;
                                }
                                StringBuilder builder = new StringBuilder();
                                for (ListDeviceStatus deviceStatus : devicesList) {
                                    builder.append(deviceStatus.getDeviceId() + ",");
                                    RequestApiDataUtils.getInstance().getDeviceInfor(deviceUrl, deviceToken, deviceStatus.getDeviceId(), UserDeviceInfo.class, cameraFragment);
                                    RequestApiDataUtils.getInstance().getDeviceServer(deviceToken, deviceStatus.getDeviceId(), DeviceServerBean.class, cameraFragment);
                                    RequestApiDataUtils.getInstance().getDeivceStatus(deviceUrl, deviceToken, deviceStatus.getDeviceId(), GetDeviceStatusBean.class, cameraFragment);
                                }
                                String s = builder.toString();
                                s = s.substring(0, s.length() - 1);
                                LogUtil.e("s===============" + s);
                                RequestApiDataUtils.getInstance().getDeviceAlias(deviceUrl, deviceToken, s, DeviceAliasListBean.class, cameraFragment);
                            }
                            break;
                        // 0x13 asks for every row's status and, while the fragment is shown,
                        // schedules itself again in 60000 ms. An empty list ends the loop until
                        // onStart posts a new 0x13.
                        case 0x13:
                            synchronized (devicesList) {
                                if (devicesList.size() == 0) {
                                    break;
                                }
                                for (ListDeviceStatus deviceStatus : devicesList) {
                                    RequestApiDataUtils.getInstance().getDeivceStatus(deviceUrl, deviceToken, deviceStatus.getDeviceId(), GetDeviceStatusBean.class, cameraFragment);
                                }
                                LogUtil.e("getDeviceStatus shown = " + cameraFragment.isShown());
                                if (cameraFragment.isShown()) {
                                    sendEmptyMessageDelayed(0x13, 60000);
                                }

                                break;
                            }

                        // 0x15 copies nickname, battery level and upgrade flag from each stored
                        // record onto its row on a pool thread. Rows with no record keep their
                        // values, and the adapter is not refreshed here.
                        case 0x15:
                            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (devicesList) {
                                        for (int i = 0; i < devicesList.size(); i++) {
                                            LogUtil.e("deviceList.get(i).getDeviceId = " + devicesList.get(i).getDeviceId());
                                            ListDeviceStatus deviceStatus = devicesList.get(i);
                                            CameraDevice cameraDevice = DBManager.getInstance(cameraFragment.getActivity()).queryDevice(deviceStatus.getDeviceId());
                                            if (cameraDevice != null) {
                                                String nickName = cameraDevice.getNickName();
                                                int batteryLevel = cameraDevice.getBatteryLevel();
                                                int needUpgrade = cameraDevice.getNeedUpgrade();
                                                deviceStatus.setNickName(nickName);
                                                deviceStatus.setBatteryLevel(batteryLevel);
                                                deviceStatus.setNeedUpgrade(needUpgrade);
                                            }
                                        }
                                    }
                                }
                            });
                            break;
                        // 0x16 sends a wake-up request for each row and repeats every 60000 ms
                        // while the fragment is shown.
                        case 0x16:
                            synchronized (devicesList) {
                                for (int i = 0; i < devicesList.size(); i++) {
                                    RequestApiDataUtils.getInstance().wakeupDevice(deviceUrl, deviceToken, devicesList.get(i).getDeviceId(), CommonReturnBean.class, cameraFragment);
                                }
                                if (cameraFragment.isShown()) {
                                    sendEmptyMessageDelayed(0x16, 60000);
                                }
                                break;
                            }
                    }
                }
            }
        }
    }

    /**
     * Base click listener that drops a click arriving less than 1000 ms after the last accepted
     * click on the same listener instance. Subclasses put their action in onMultiClick. convert
     * creates new instances on each bind, so the gap applies per listener object, not per view.
     */
    public abstract class onMultiClickListener implements View.OnClickListener {
        // 两次点击按钮之间的点击间隔不能小于 1000 毫秒
        private static final int MIN_CLICK_DELAY_TIME = 1000;
        private long lastClickTime;

        public abstract void onMultiClick(View v);

        public onMultiClickListener() {
        }

        @Override
        public void onClick(View v) {
            long curClickTime = System.currentTimeMillis();
            if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
                // 超过点击间隔后再将lastClickTime重置为当前点击时间
                lastClickTime = curClickTime;
                onMultiClick(v);
            }
        }
    }

    /**
     * Runs an OTA check for each row that has a stored record. Version and type are read on a pool
     * thread, and the sandbox environment is chosen for developer user names, production
     * otherwise. The request is posted to the UI thread, and an empty version is sent as 0.0.1.
     * The reply is handled in onSuccess under the upgrade-check api name, where base is the
     * version.
     */
    private void requestDeviceUpdate() {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < devicesList.size(); i++) {
                            CameraDevice device = DBManager.getInstance(activity).queryDevice(devicesList.get(i).getDeviceId());
                            if (device != null) {
                                final String deviceVersion = device.getDeviceVersion();
                                final String deviceType = device.getDeviceType();
                                final String env = CheckDevelopUtils.isDeveloper(userName) ? "sandbox" : "production";
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RequestApiDataUtils.getInstance().checkForOTAupgrade(TextUtils.isEmpty(deviceVersion) ? "0.0.1" : deviceVersion, deviceType, env, NeedUpgradeBean.class, CameraFragment.this);
                                    }
                                });
                            }
                        }
                    }
                }
        );
    }

    private long currentTime;
    /**
     * 确认是否删除设备
     */
    public void show(final String deviceId) {
        // Confirmation sheet at the bottom of the screen, raised 20 px from the edge. Confirm
        // closes it and sends the delete request for deviceId; the reply removes the id held in
        // deleteDeviceId, which the settings click set to the same value. Cancel sets
        // deleteDeviceId back to null. If the dialog has no window, it is never shown.
        final Dialog dialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exit, null);
        TextView tip = inflate.findViewById(R.id.btn_tip);
        tip.setText(getResources().getString(R.string.sure_to_delete_the_device));
        TextView exit = inflate.findViewById(R.id.btn_exit);
        exit.setText(getResources().getString(R.string.ensure));
        Button cancel = inflate.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.cancel));

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                RequestApiDataUtils.getInstance().getDelDevice(deviceUrl,deviceToken,deviceId,CommonReturnBean.class, CameraFragment.this);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteDeviceId = null;
            }
        });

        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);//设置window位置
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.y = 20;
            window.setAttributes(attributes);
            dialog.show();
        }
    }
}
