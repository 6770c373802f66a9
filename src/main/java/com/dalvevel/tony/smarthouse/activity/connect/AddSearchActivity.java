/*
 * Adds a device to the phone's Wi-Fi network and then to the user's server account. initData plays
 * the Wi-Fi name, password, phone IP and a listening port as sound, starts ConnDevService with the
 * same values, and opens a ServerSocket for the device to connect back to. A TcpClientThread
 * answers the device's JSON messages while a progress Runnable ticks toward 100 and watches the
 * static receiveData they share. When the device reports protocol_type 1, or progress runs out,
 * handler message 5 parses the device details and message 7 registers or updates the device on the
 * server. The HttpResponceCallback methods then store the device in the local database and move on
 * to naming it, or report failure.
 */
package com.dalvevel.tony.smarthouse.activity.connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.LoginActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.BindAddDeviceBean;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.manager.ThreadPoolProxyFactory;
import com.dalvevel.tony.smarthouse.service.ConnDevService;
import com.dalvevel.tony.smarthouse.service.SetTimeZoneService;
import com.dalvevel.tony.smarthouse.util.DialogUtils;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LogFile;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.NetworkUtils;
import com.dalvevel.tony.smarthouse.util.PhoneFormatCheckUtils;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ScreenManagerUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.Utils;
import com.dalvevel.tony.smarthouse.view.CircleProgressView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import tony.netsdk.Device;
import tony.netsdk.NetStruct;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

/**
 * Runs on the main thread except for the progress Runnable and TcpClientThread. Those run on the
 * pool from ThreadPoolProxyFactory and reach the UI only through runOnUiThread and the two
 * Handlers.
 */
public class AddSearchActivity extends BaseActivity implements HttpResponceCallback {

    /**
     * These codes are shared by two handlers. msgHandler turns each one into a visible step label,
     * while handler acts on MSG_START_CONNECT_SERVER, MSG_READ_DEVICE_INFO_SUCESSFUL and the bare
     * codes 5 and 7. A 5 sent to handler parses the device reply; a 5 sent to msgHandler shows the
     * bound label.
     */
    private static final int MSG_START_CONFIG = 1;
    private static final int MSG_CONNECTED_DEVICE = 2;
    private static final int MSG_READ_DEVICE_INFO_SUCESSFUL = 3;
    private static final int MSG_START_CONNECT_SERVER = 4;
    private static final int MSG_BIND_SERVER_SUCESSFUL = 5;
    private static final int MSG_CONNECT_SERVER_FIALED = 6;
    /**
     * Used only as the request code for DeviceListActivity when no device reply arrived;
     * onActivityResult matches on it to decide whether to retry.
     */
    private static final int MSG_CONNECT_TIMEOUT = 1000;

    private CircleProgressView circleProgressView;
    private ImageView searchIv;
    private AnimationDrawable animationDrawable;
    private Intent intent;
    /**
     * Written by the progress Runnable on a pool thread and read on the UI thread. It counts from
     * 0 to 100 at one step per 800 ms, so a full run takes about 80 seconds; it is forced to 100
     * once the device sends protocol_type 1.
     */
    private int progress = 0;
    private List<NetStruct.sdk_search_info_t> list;
    private WeakReference<AddSearchActivity> mActivity;
    /**
     * Keeps the progress Runnable and TcpClientThread loops alive; close() and the empty-reply
     * path clear it, which ends both loops at their next check.
     */
    private boolean isSearch;//是否在搜索设备，默认不搜索
    private DatagramSocket receiveSocket;
    private String manageType = "0";
    private Device connectDevice;
    private boolean isClosed;
    private String wifiName;
    private String wifiPassword;
    private Handler handler = null;
    private int interval = 8;

    private ServerSocket ss = null;
    private TcpClientThread tcpClientThread = null;
    private Socket socket = null;
    private InputStream is = null;
    private OutputStream os = null;

    /**
     * phoneIp is the raw int from WifiInfo.getIpAddress, or -1 when not on Wi-Fi. phonePort is the
     * port the ServerSocket ss listens on. Both are sent to the device by sound and through
     * ConnDevService.
     */
    private int phonePort, phoneIp;       //手机端socket的端口号 , ip
    /**
     * Latest raw text read from the device; static volatile so the TCP thread's writes are seen by
     * the progress Runnable and handler. It is set to "" at start and after a protocol_type 0
     * message, so only a protocol_type 1 reply stays for message 5 to parse.
     */
    private static volatile String receiveData;    //音波配网返回的设备信息
    private VoicePlayer player = null;
    /**
     * Set when message 5 finds deviceId already in the local database; it switches message 7 and
     * onSuccess from the add path to the update path.
     */
    private boolean isExistDevice = false;

    static {
        // Loaded when the class is first initialized, so a missing library fails with
        // UnsatisfiedLinkError before onCreate runs.
        System.loadLibrary("voiceRecog");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_search);
        setStatusBar();
        setToolBar(0, R.string.search, 1);

        // initView must run first, because initData reads intent, the step labels,
        // animationDrawable and area, which initView sets.
        initView();
        initData();
    }

    private void initView() {
        intent = getIntent();
        circleProgressView = findViewById(R.id.circle_view);
        searchIv = findViewById(R.id.search_iv);
        searchIv.setBackgroundResource(R.drawable.search_anim);
        animationDrawable = (AnimationDrawable) searchIv.getBackground();

        configNetProgrees1 = findViewById(R.id.configNetProgrees1);
        configNetProgrees2 = findViewById(R.id.configNetProgrees2);
        configNetProgrees3 = findViewById(R.id.configNetProgrees3);
        configNetProgrees4 = findViewById(R.id.configNetProgrees4);
        configNetProgrees5 = findViewById(R.id.configNetProgrees5);

        list = new ArrayList<NetStruct.sdk_search_info_t>();
        mActivity = new WeakReference<AddSearchActivity>(AddSearchActivity.this);

        // 1 and 99 pick their own server base; 0 and any other stored value fall back to the same
        // base. area is also sent to the device as region in the protocol_type 0 reply.
        area = UserPreferenceUtils.read("area_type", 0);// 0-china; 1-us;

        if (1 == area) {
            deviceUrl = "https://iot.usa.cloud.example:8080/";
        } else if (area == 0) {
            deviceUrl = "https://iot.cn.cloud.example:8080/";
        } else if (99 == area) {
            deviceUrl = "https://iot.test.cloud.example:8080/";
        } else {
            deviceUrl = "https://iot.cn.cloud.example:8080/";
        }
    }

    private void init() {
        // Builds 19 tone frequencies 150 apart: i = 0 gives 1500 and i = 18 gives 1500 + 18 * 150
        // = 4200. The player is created once and reused when initData reruns after a retry, and
        // the music volume is set before any sound plays.
        int[] fregs = new int[19];
        int baseFreq = 1500;
        for (int i = 0; i < fregs.length; i++) {
            fregs[i] = i * 150 + baseFreq;
        }

        if (player == null) {
            player = new VoicePlayer(24000);
        }
        player.setFreqs(fregs);
        autoSetAudioVolumn();
    }

    /**
     * Starts or restarts one pairing attempt. onActivityResult calls it again after
     * DeviceListActivity returns RESULT_OK, so every value an attempt depends on (progress,
     * receiveData, labels, server socket) is reset here and not in onCreate.
     */
    private void initData() {
        init();
        progress = 0;
        receiveData = "";
        configNetProgrees1.setVisibility(View.GONE);
        configNetProgrees2.setVisibility(View.GONE);
        configNetProgrees3.setVisibility(View.GONE);
        configNetProgrees4.setVisibility(View.GONE);
        configNetProgrees5.setVisibility(View.GONE);

        //绑定设备
        wifiName = intent.getStringExtra("wifi_name");
        wifiPassword = intent.getStringExtra("wifi_password");

        // The same TcpClientThread object is reused across retries; it is only ever passed to the
        // pool as a Runnable, never started as a Thread.
        if (tcpClientThread == null) {
            tcpClientThread = new TcpClientThread();
        }

        phoneIp = getIp(this);
        // Picks a port from 9000 to 9998: Math.random() stays below 1, so at most 9000 + 998.99
        // truncates to 9998. Up to three random ports are tried; if all three bind calls fail, ss
        // keeps its earlier value and only the error is logged.
        phonePort = (int) (9000 + Math.random() * 999);
        try {
            ss = new ServerSocket(phonePort);
            System.out.println("getLocalPort1 : " + ss.getLocalPort());
            LogFile.getInstance().writeLog("getLocalPort1 : " + ss.getLocalPort());
        } catch (Exception e1) {
            phonePort = (int) (9000 + Math.random() * 999);
            System.out.println("error socket!1");
            LogFile.getInstance().writeLog("error socket!1");

            try {
                ss = new ServerSocket(phonePort);
                System.out.println("getLocalPort2 : " + ss.getLocalPort());
                LogFile.getInstance().writeLog("getLocalPort2 : " + ss.getLocalPort());
            } catch (IOException e2) {
                System.out.println("error socket!2");
                LogFile.getInstance().writeLog("error socket!2");

                phonePort = (int) (9000 + Math.random() * 999);
                try {
                    ss = new ServerSocket(phonePort);
                    System.out.println("getLocalPort3 : " + ss.getLocalPort());
                    LogFile.getInstance().writeLog("getLocalPort3 : " + ss.getLocalPort());
                } catch (IOException e3) {
                    System.out.println("error socket!3");
                    LogFile.getInstance().writeLog("error socket!3");
                }
            }
        }
        // int2bytes takes the low byte first, which for WifiInfo's address gives the octets in
        // dotted order. The loop builds a string such as "192.168.1.5." (trailing dot included)
        // for the log only, while the raw bytes go to the encoder.
        byte[] ip_byte = int2bytes(phoneIp);
        String str = "";
        for (int i = 0; i < ip_byte.length; i++) {
            LogUtil.e("i = " + (ip_byte[i] & 0xff));
            str += (ip_byte[i] & 0xff);
            str += ".";
        }

        LogFile.getInstance().writeLog("ip: " + str + ", port:" + phonePort);
        // Sends the Wi-Fi name, password, phone IP bytes and port through the speaker, while
        // ConnDevService is started with the same values. The service runs until
        // MSG_READ_DEVICE_INFO_SUCESSFUL stops it 20 seconds later, or until close() runs.
        player.play(DataEncoder.encodeXYSSIDWiFi(wifiName, wifiPassword, ip_byte, phonePort, "Z"), 5, 1000);
        startService(new Intent(this, ConnDevService.class).putExtra("wifi_name", wifiName).putExtra("wifi_password", wifiPassword)
                .putExtra("phone_ip", phoneIp).putExtra("phone_port", phonePort));

        // msgHandler only changes label visibility; the actual work runs through handler below.
        msgHandler.sendEmptyMessage(MSG_START_CONFIG);

        // token comes from preferences; an empty token makes message 7 return without any server
        // request.
        token = UserPreferenceUtils.read("deviceToken", "");
        startSearch();

        // Kept across retries. onSuccess sets it to null after removing its queued messages, so a
        // later initData builds a fresh one.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Runs TcpClientThread on the pool, where it blocks in accept() until the
                        // device connects back to phonePort.
                        case MSG_START_CONNECT_SERVER: {
                            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(tcpClientThread);
                        }
                        break;

                        // Fires 20 seconds after start to stop ConnDevService; the sound player is
                        // not stopped here.
                        case MSG_READ_DEVICE_INFO_SUCESSFUL:
                            stopSendMsg();
                            break;

                        // Posted by the progress Runnable once its loop ends with isSearch still
                        // true, either after protocol_type 1 or after reaching 100.
                        case 5: {
                            LogUtil.e("Receive Message 0x05, receiveData = " + receiveData);
                            LogFile.getInstance().writeLog("Receive Message 0x05, receiveData = " + withoutPassword(receiveData));
                            // Empty means the device never sent anything the TCP thread kept. The
                            // pool tasks are removed, loops and sockets are closed, and
                            // DeviceListActivity opens for result with failedType "0"; its
                            // RESULT_OK reruns initData.
                            if (TextUtils.isEmpty(receiveData)) {
                                //有可能无回包，也可能是密码错误
                                ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
                                ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(tcpClientThread);

                                isSearch = false;
                                closeSocket();
                                Intent intent = new Intent(AddSearchActivity.this, DeviceListActivity.class);
                                intent.putExtra("wifi_name", wifiName);
                                intent.putExtra("wifi_password", wifiPassword);
                                intent.putExtra("failedType", "0");
                                startActivityForResult(intent, MSG_CONNECT_TIMEOUT);
                                break;
                            }

                            try {
                                LogUtil.e("receiveData" + receiveData);
                                LogFile.getInstance().writeLog("receiveData = " + withoutPassword(receiveData));
                                // receiveData here is the protocol_type 1 message, and msg_body
                                // supplies the fields message 7 sends to the server. On a
                                // JSONException the fields keep their earlier values, so with no
                                // deviceId message 7 ends without a request.
                                JSONObject obj = new JSONObject(receiveData);
                                JSONObject msg_body = obj.getJSONObject("msg_body");
                                device_type = msg_body.getInt("device_type");
                                deviceId = msg_body.getString("device_id").trim();
                                deviceUserName = msg_body.getString("username").trim();
                                devicePassword = msg_body.getString("passwd").trim();
                                platform_ip = msg_body.getString("platform_ip").trim();
                                platform_port = msg_body.getString("platform_port").trim();

                                LogUtil.e("device_type: " + device_type);

                            } catch (JSONException e) {
                                LogUtil.e("handler sendEmptyMessage " + e.getMessage() + "," + e.getCause());
                                LogFile.getInstance().writeLog("handler sendEmptyMessage " + e.getMessage() + "," + e.getCause());
                                e.printStackTrace();
                            }

                            //查询设备是否存在
                            CameraDevice cd = DBManager.getInstance(AddSearchActivity.this).queryDevice(deviceId);
                            // The lookup decides between adding a new device and only refreshing
                            // an existing one.
                            if (cd != null) {
                                isExistDevice = true;
                            }
                            //连接服务器发送消息
                            handler.sendEmptyMessageDelayed(7, 300L);
                        }
                        break;

                        case 7://请求添加设备

                            // All three values are required. If any is empty, the message is
                            // dropped and the screen stays as it is, with no request and no
                            // failure label.
                            if (TextUtils.isEmpty(deviceUrl)
                                    | TextUtils.isEmpty(token)
                                    | TextUtils.isEmpty(deviceId)) {
                                return;
                            }

                            // Missing device credentials default to "admin", and these defaults
                            // are what get sent to the server and stored.
                            if (TextUtils.isEmpty(deviceUserName)) {
                                deviceUserName = "admin";
                            }

                            if (TextUtils.isEmpty(devicePassword)) {
                                devicePassword = "admin";
                            }

                            // Sent to msgHandler, so it only shows the fourth step label; it does
                            // not run TcpClientThread again.
                            msgHandler.sendEmptyMessage(MSG_START_CONNECT_SERVER);

                            // For a known device only set_device_infor is called, with the
                            // nickname already stored locally; add_device is skipped.
                            if (isExistDevice) {
                                CameraDevice cd = DBManager.getInstance(AddSearchActivity.this).queryDevice(deviceId);
                                if (cd != null) {
                                    RequestApiDataUtils.getInstance().setDeviceInfor(deviceUrl, token, deviceId, device_type + "", cd.getNickName(), deviceUserName, devicePassword, CommonReturnBean.class, AddSearchActivity.this);
                                }
                                return;
                            }

                            LogFile.getInstance().writeLog("deviceUrl: " + deviceUrl + ", deviceId: " + deviceId + ", device_type: " + device_type);

                            // add_device carries manageType "0" and "1" as sent values; onSuccess
                            // handles the reply and chains set_device_infor.
                            RequestApiDataUtils.getInstance().getAddDevice(deviceUrl, token, deviceId, manageType, "1", BindAddDeviceBean.class, AddSearchActivity.this);
                            break;
                    }
                }
            };
        }

        // Starts listening right away, before any device reply arrives; the delayed message stops
        // ConnDevService after 20 seconds.
        handler.sendEmptyMessage(MSG_START_CONNECT_SERVER);
        handler.sendEmptyMessageDelayed(MSG_READ_DEVICE_INFO_SUCESSFUL, 20 * 1000);
    }

    /**
     * Stops everything one attempt started: the service, the sockets, the animation and the sound.
     * Clearing isSearch lets the progress loop end without posting message 5.
     */
    private void close() {
        stopSendMsg();
        closeSocket();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        isSearch = false;

        // player is created in init(), which initData always calls from onCreate, so it is
        // non-null by the time onDestroy gets here.
        if (!player.isStopped()) {
            player.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The isSearch guard keeps a second call from queuing a second progress loop while one is
     * running.
     */
    private void startSearch() {
        if (!isSearch) {
            isSearch = true;
            if (animationDrawable != null && !animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isClosed makes close() run only once even if this point is reached again.
        if (!isClosed) {
            close();
            isClosed = true;
        }

        if (connectDevice != null) {
            connectDevice.destroyDev();
            connectDevice = null;
        }
    }

    /**
     * Closing ss makes a blocked accept() throw, and closing socket ends a pending read; this is
     * how TcpClientThread leaves its blocking calls. All closes share one try, so an exception
     * from an earlier close skips the later ones.
     */
    private void closeSocket() {
        try {
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
            if (socket != null) {
                socket.close();
            }

            if (ss != null) {
                ss.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponceStart(String apiName) {

    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    /**
     * Step labels are shown in order: 1 sound started, 2 device connected over TCP, 3 progress
     * loop finished, 4 server request sent, 5 bind result or server failure.
     */
    private TextView configNetProgrees1 = null;
    private TextView configNetProgrees2 = null;
    private TextView configNetProgrees3 = null;
    private TextView configNetProgrees4 = null;
    private TextView configNetProgrees5 = null;

    /**
     * Created during construction on the main thread, so background threads can send to it
     * directly. Returning false lets Handler.handleMessage run as well, which does nothing here.
     */
    private Handler msgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case AddSearchActivity.MSG_START_CONFIG: {
                    configNetProgrees1.setVisibility(View.VISIBLE);
                }
                break;
                case AddSearchActivity.MSG_CONNECTED_DEVICE: {
                    configNetProgrees2.setVisibility(View.VISIBLE);
                }
                break;
                case AddSearchActivity.MSG_READ_DEVICE_INFO_SUCESSFUL: {
                    configNetProgrees3.setVisibility(View.VISIBLE);
                }
                break;
                case AddSearchActivity.MSG_START_CONNECT_SERVER: {
                    configNetProgrees4.setVisibility(View.VISIBLE);
                }
                break;
                case AddSearchActivity.MSG_BIND_SERVER_SUCESSFUL: {
                    // The fifth label is shared: its text is set to the success string here and to
                    // the failure string below.
                    configNetProgrees5.setText(R.string.bindDeviceSucessful);
                    configNetProgrees5.setVisibility(View.VISIBLE);
                }
                break;
                case MSG_CONNECT_SERVER_FIALED: {
                    configNetProgrees5.setText(R.string.connectServerFialed);
                    configNetProgrees5.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Polls receiveData every 800 ms; each pass bumps progress by one and posts the new value to
     * the view.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (progress < 100 && isSearch) {
                LogUtil.e("runnable isSearch = " + isSearch);
                progress++;
                LogFile.getInstance().writeLog("runnable isSearch = " + isSearch + ", index: " + progress);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        circleProgressView.setProgress(progress);
                    }
                });

                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // receiveData may hold a message the TCP thread is still answering; a non-JSON or
                // type-less string is only logged and the loop goes on.
                if (receiveData != null && !TextUtils.isEmpty(receiveData)) {
                    try {
                        JSONObject obj = new JSONObject(receiveData);
                        int type = obj.getInt("protocol_type");
                        // For example, after 30 ticks progress is 30; a protocol_type 1 reply sets
                        // it to 100, so the loop exits at the next check instead of waiting the
                        // remaining 70 ticks, about 56 seconds.
                        if (type == 1) {
                            progress = 100;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Skipped once close() or the empty-reply path has cleared isSearch, so no late
            // message 5 reaches a closing screen.
            if (isSearch) {
                msgHandler.sendEmptyMessage(MSG_READ_DEVICE_INFO_SUCESSFUL);
                handler.sendEmptyMessage(5);
            }
        }
    };

    /**
     * Filled from msg_body in handler message 5 and read by message 7, onSuccess and the result
     * intents.
     */
    private int device_type;             //设备型号
    private String deviceId;            //设备id
    private String deviceUserName;      //设备用户名
    private String devicePassword;      //设备密码
    private String platform_ip;//设备平台号
    private String platform_port;//设备端口号

    /**
     * Server base chosen in initView from area; it is passed to every request and to
     * SetNameActivity.
     */
    private String deviceUrl;//引用的server
    private String token;


    /**
     * Both server replies arrive here. Success from add_device leads to a local insert and then
     * set_device_infor, whose own success finishes the flow.
     */
    @Override
    public void onSuccess(String apiName, String base, Object object) {
        LogFile.getInstance().writeLog("onSuccess apiName: " + apiName + ", base: " + base);

        if ("dm/device/set_device_infor".equals(apiName)) {
            //更新到服务器成功，启动设置设备名称界面

            if (object != null && object instanceof CommonReturnBean) {
                CommonReturnBean bean = (CommonReturnBean) object;
                LogFile.getInstance().writeLog("1111 onSuccess apiName: " + apiName + ", bean.getRet_code(): " + bean.getRet_code());
                // 0 means the server accepted the info; 130 is handled below, and any other code
                // shows a failure toast and closes.
                if (bean.getRet_code() == 0) {
                    msgHandler.sendEmptyMessage(MSG_BIND_SERVER_SUCESSFUL);
                    // For an existing device only the password is refreshed, and the caller gets
                    // device_id, device_passwd and device_type with RESULT_OK.
                    if (isExistDevice) {
                        //已存在的设备 更新密码，退出配网界面
                        CameraDevice cd = DBManager.getInstance(this).queryDevice(deviceId);
                        cd.setDevicePassword(devicePassword);
                        LogUtil.e("devicePassword updated");
                        LogFile.getInstance().writeLog("devicePassword updated");
                        DBManager.getInstance(this).updateDevice(cd);

                        // Reads the row back and logs only whether a password was stored, not the
                        // password itself.
                        cd = DBManager.getInstance(this).queryDevice(deviceId);
                        LogUtil.e("save devicePassword: " + !TextUtils.isEmpty(cd.getDevicePassword()));

                        ToastUtils.getInstance().showToast(this, R.string.add_device_already_exist);
                        // Clears pending handler messages, including the 20-second service stop,
                        // before the screen finishes.
                        handler.removeCallbacksAndMessages(null);
                        handler = null;

                        Intent intent = new Intent();
                        intent.putExtra("device_id", deviceId);
                        intent.putExtra("device_passwd", devicePassword);
                        intent.putExtra("device_type", device_type);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        // The row was inserted by the add_device branch before set_device_infor
                        // was called, so the lookup finds it. The nickname becomes the Camera
                        // string for IPC types and the battery_door string otherwise.
                        CameraDevice cd = DBManager.getInstance(this).queryDevice(deviceId);
                        String nickName = getString(R.string.battery_door);
                        if (Utils.isIPC(device_type)) {
                            nickName = getString(R.string.Camera);
                        }
                        cd.setNickName(nickName);
                        LogUtil.e("nickName: " + nickName);
                        LogFile.getInstance().writeLog("nickName: " + nickName);
                        DBManager.getInstance(this).updateDevice(cd);

                        Intent intent = new Intent(this, SetNameActivity.class);
                        intent.putExtra("iot.cn.cloud.aiall.top:8080", deviceUrl);
                        intent.putExtra("token", token);
                        intent.putExtra("device_id", deviceId);
                        intent.putExtra("device_type", device_type);
                        intent.putExtra("device_passwd", devicePassword);

                        LogUtil.e("device_type: " + device_type);
                        // Request code 0: onActivityResult passes any result from SetNameActivity
                        // straight through and finishes. SetTimeZoneService is started with the id
                        // and password alongside it.
                        startActivityForResult(intent, 0);
                        startService(new Intent(this, SetTimeZoneService.class).putExtra("deviceId", deviceId).putExtra("password", devicePassword));
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                } else if (bean.getRet_code() == 130) {
                    // 130 clears the saved username, password and deviceToken. Under
                    // Utils.isXingweilai the process exits; otherwise LoginActivity starts and
                    // every other activity is popped.
                    if (Utils.isXingweilai(this)) {
                        UserPreferenceUtils.save("username", "");
                        UserPreferenceUtils.save("password", "");
                        UserPreferenceUtils.save("deviceToken", "");
                        System.exit(0);
                    } else {
                        ToastUtils.getInstance().showToast(this, R.string.token_is_outogdate_login_again);
                        Intent intent = new Intent(this, LoginActivity.class);
                        this.startActivity(intent);
                        ScreenManagerUtils.getInstance().popAllActivityExceptOne(null);
                        this.finish();
                    }
                } else {
                    ToastUtils.getInstance().showToast(this, R.string.device_add_failed);
                    finish();
                }
            }

        } else if (apiName.equals("dm/device_bind/add_device")) {
            //向服务器注册设备成功，添加到本地，启动设置设备名称
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(tcpClientThread);

            if (object != null && object instanceof BindAddDeviceBean) {
                BindAddDeviceBean bean = (BindAddDeviceBean) object;
                LogFile.getInstance().writeLog("2222 onSuccess apiName: " + apiName + ", bean.getRet_code(): " + bean.getRet_code());

                // On 0 the device is saved locally as online with the default nickname.
                // set_device_infor then sends the same nickname and credentials, and its onSuccess
                // completes the flow.
                if (bean.getRet_code() == 0) {
                    //保存到本地数据库
                    CameraDevice cd = new CameraDevice();
                    cd.setDeviceId(deviceId);
                    cd.setDevicePassword(devicePassword);
                    cd.setDeviceType(device_type + "");
                    String nickName = getString(R.string.battery_door);
                    if (Utils.isIPC(device_type)) {
                        nickName = getString(R.string.Camera);
                    }
                    cd.setNickName("" + nickName);
                    cd.setOnLineStatus(1);
                    DBManager.getInstance(this).insertDevice(cd);

                    LogFile.getInstance().writeLog("deviceUrl: " + deviceUrl + ", deviceId: " + deviceId + ", device_type: " + device_type);
                    RequestApiDataUtils.getInstance().setDeviceInfor(deviceUrl, token, deviceId, device_type + "", nickName, deviceUserName, devicePassword, CommonReturnBean.class, this);

                } else if (bean.getRet_code() == 131) {
                    // Codes 131, 126, 132 and 140 each show their own toast and close; 143 opens a
                    // dialog instead.
                    ToastUtils.getInstance().showToast(this, R.string.full_device_bind);
                    finish();
                } else if (bean.getRet_code() == 126) {
                    ToastUtils.getInstance().showToast(this, R.string.db_operation_error);
                    finish();
                } else if (bean.getRet_code() == 132) {
                    ToastUtils.getInstance().showToast(this, R.string.add_device_already_exist);
                    finish();
                } else if (bean.getRet_code() == 140) {
                    ToastUtils.getInstance().showToast(this, R.string.device_is_not_active_in_any_server);
                    finish();
                } else if (bean.getRet_code() == 143) {//设备已绑定
                    String username = bean.getResult().getUsername();
                    if (PhoneFormatCheckUtils.isEmail(bean.getResult().getUsername())) {
                        username = username.substring(0, 1) + "****" + username.substring(username.indexOf("@") - 1);
                    } else {
                        username = username.substring(0, 3) + "****" + username.substring(username.length() - 3);
                    }
                    String msg = getText(R.string.device_is_bind_a_user) + "!  [" + deviceId + "]" + getText(R.string.username) + username;
                    // The dialog's callback closes this screen, so the activity stays open until
                    // the user confirms.
                    DialogUtils.getInstance().showDialog(this, getString(R.string.device_add_failed), msg, getString(R.string.ensure), new DialogUtils.CancelDialogCallback() {
                        @Override
                        public void exectCancel() {
                            AddSearchActivity.this.finish();
                        }
                    });
                } else {
                    ToastUtils.getInstance().showToast(this, R.string.device_add_failed);
                    finish();
                }
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable throwable, int errorNo, String errorMsg) {
        LogFile.getInstance().writeLog("onFailure apiName: " + apiName + ", errorNo: " + errorNo + ", errorMsg: " + errorMsg);
        if ("dm/device_bind/add_device".equals(apiName) || "dm/device/set_device_infor".equals(apiName)) {
            msgHandler.sendEmptyMessage(MSG_CONNECT_SERVER_FIALED);
            Intent intent = new Intent(this, DeviceListActivity.class);
            intent.putExtra("wifi_name", wifiName);
            intent.putExtra("wifi_password", wifiPassword);
            intent.putExtra("failedType", "1");
            startActivity(intent);
            finish();
        }
    }

    private int area;

    private String getTimeZone() {
        // Gives the default zone's short standard-time name; passing false ignores daylight
        // saving.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    private int getHourOffset(String zone) {
        // Takes the part before the first ':' and parses its last three characters as a signed
        // hour: "GMT+08:00" gives "GMT+08", then "+08", then 8.
        String s = zone.split(":")[0];
        int length = s.length();
        String sub = s.substring(length - 3);
        int i = Integer.parseInt(sub);
        LogUtil.e("getTimeZone = " + i);
        return i;
    }

    public int getIp(Context context) {
        // Returns the Wi-Fi address as WifiInfo packs it, or -1 when Wi-Fi is not connected or the
        // active network is not Wi-Fi; the second case also shows a toast.
        NetworkUtils util = new NetworkUtils(context);
        if (util.isWifiConnected()) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getIpAddress();

            } else {
                Toast.makeText(context, "请连接wifi,再重试", Toast.LENGTH_LONG).show();
            }
        }
        return -1;

    }

    public static byte[] int2bytes(int res) {
        // Splits an int into four bytes, low byte first: 0x0501A8C0 gives C0, A8, 01, 05, that is
        // 192, 168, 1, 5. For -1 every byte is 0xFF.
        byte[] targets = new byte[4];
        targets[0] = (byte) (res >>> 0 & 0xFF);
        targets[1] = (byte) (res >>> 8 & 0xFF);
        targets[2] = (byte) (res >>> 16 & 0xFF);
        targets[3] = (byte) (res >>> 24 & 0xFF);
        return targets;
    }


    //socket client: send
    public void send(OutputStream outputStream, String msg) {
        // Writes the message in the platform default charset and flushes so the device gets it at
        // once. An IOException is only logged, so the caller never learns of it.
        try {
            byte[] bytes = msg.getBytes();
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e("send io exception ================================= " + e.getMessage() + ",phonePort" + phonePort);
        }
    }

    //UDP client: send
    public void send(InetAddress inetAddress, int port, String msg) {
        // Sends one datagram from a fresh socket on an ephemeral port; every failure is logged and
        // swallowed.
        try {
            DatagramSocket ds = new DatagramSocket();
            byte[] bytes = msg.getBytes();
            DatagramPacket pack = new DatagramPacket(bytes, bytes.length, inetAddress, port);
            ds.send(pack);
            LogUtil.e("send pack= " + bytes.length + "address = " + inetAddress + "port = " + port);
            LogFile.getInstance().writeLog("send pack= " + bytes.length + "address = " + inetAddress + "port = " + port);
        } catch (SocketException e) {
            e.printStackTrace();
            LogUtil.e("SocketException e = " + e.getMessage());
            LogFile.getInstance().writeLog("SocketException e = " + e.getMessage());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            LogUtil.e("unknowHost = " + e.getMessage());
            LogFile.getInstance().writeLog("unknowHost = " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e("IOException e = " + e.getMessage());
            LogFile.getInstance().writeLog("IOException e = " + e.getMessage());
        }
    }

    /**
     * Serves exactly one device connection: one accept, then a read loop that treats each read of
     * up to 10240 bytes as one whole JSON message.
     */
    public class TcpClientThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Blocks until the device connects or closeSocket() closes ss.
                socket = ss.accept();
                msgHandler.sendEmptyMessage(MSG_CONNECTED_DEVICE);

                LogUtil.e("new connection accepted" + socket.getPort() + "address = " + socket.getInetAddress().getHostAddress() + "phonePort = " + phonePort);
                LogFile.getInstance().writeLog("new connection accepted" + socket.getPort() + "address = " + socket.getInetAddress().getHostAddress() + "phonePort = " + phonePort);

                // isSearch is checked only between reads; a read that is waiting ends only when
                // the socket is closed.
                while (isSearch) {
                    LogUtil.e("while isSearch=======================================================" + isSearch);
                    LogFile.getInstance().writeLog("while isSearch=======================================================" + isSearch);

                    is = socket.getInputStream();
                    byte[] bytes = new byte[10240];
                    int len = is.read(bytes);
                    // -1: the device closed the connection, and every later read ends the same way
                    if (len < 0) {
                        break;
                    }

                    try {
                        receiveData = new String(bytes, 0, len);
                    } catch (Exception e) {
                        LogUtil.e("receiveData e = " + e.getMessage());
                        LogFile.getInstance().writeLog("receiveData e = " + e.getMessage());
                    }

                    LogUtil.e("receiveData = " + receiveData + "len = " + len);
                    LogFile.getInstance().writeLog("receiveData = " + withoutPassword(receiveData) + "len = " + len);

                    try {
                        // protocol_type 0 asks for region and time zone and is answered with
                        // protocol_type 1000. protocol_type 1 carries the device details and is
                        // answered with 1001. Other types get no reply.
                        JSONObject obj = new JSONObject(receiveData);
                        int type = obj.getInt("protocol_type");

                        switch (type) {
                            case 0:
                                //上传地区&时区
                                LogUtil.e("当前地区为:" + area);

                                TimeZone tz = TimeZone.getDefault();
                                Calendar cal = GregorianCalendar.getInstance(tz);
                                int m_timezoneOffset = tz.getOffset(cal.getTimeInMillis());

                                LogUtil.e("zoneTime: " + TimeZone.getDefault().getRawOffset() + ", m_timezoneOffset: : " + m_timezoneOffset);
                                LogFile.getInstance().writeLog("zoneTime: " + TimeZone.getDefault().getRawOffset() + ", m_timezoneOffset: : " + m_timezoneOffset);

                                int time = 0;
                                if (m_timezoneOffset == 0) {
                                    time = 0;
                                } else {
                                    // The offset is in milliseconds and includes daylight saving;
                                    // this turns it into seconds. For UTC+8, 28800000 / 3600 =
                                    // 8000, times 3600 is 28800000, and divided by 1000 gives
                                    // 28800.
                                    time = (m_timezoneOffset / (3600)) * 3600 / 1000;
                                }

                                String regionJson = "{\"ver\":1, \"protocol_type\":1000, \"msg_body\":{\"region\":" + area + ",\"time_zone\":" + time + "}}";
                                LogUtil.e("regionJson = " + regionJson);
                                LogFile.getInstance().writeLog("regionJson = " + regionJson);

                                os = socket.getOutputStream();
                                send(os, regionJson);
                                // Cleared so the progress loop and message 5 never treat this
                                // request as the device's details.
                                receiveData = "";

                                break;
                            // receiveData is left holding this message: the progress loop reads
                            // its protocol_type to finish early, and message 5 parses its
                            // msg_body.
                            case 1:
                                //上报绑定设备信息到手机
                                String upLoadJson = "{\"ver\":1, \"protocol_type\":1001}";
                                LogUtil.e("upLoadJson = " + upLoadJson);
                                LogFile.getInstance().writeLog("upLoadJson = " + upLoadJson);

                                os = socket.getOutputStream();
                                send(os, upLoadJson);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("JsonException = " + e.getMessage());
                        LogFile.getInstance().writeLog("JsonException = " + e.getMessage());
                    }
                }
            } catch (IOException e) {
                LogUtil.e("e = " + e.getMessage());
                LogFile.getInstance().writeLog("e = " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /** The device's reply as the log file gets it: its password left out. */
    private static String withoutPassword(String data) {
        // Inside the quoted value the pattern matches either a backslash pair or any character
        // that is neither a quote nor a backslash. So {"passwd":"a\"b"} becomes {"passwd":"***"}
        // instead of stopping at the escaped quote, and spaces around the colon are matched too.
        return data == null ? null : data.replaceAll("\"passwd\"\\s*:\\s*\"(\\\\.|[^\"\\\\])*\"", "\"passwd\":\"***\"");
    }

    private void stopSendMsg() {
        // Stops ConnDevService, which initData started with the Wi-Fi details and phone address.
        Intent serviceIntent = new Intent(AddSearchActivity.this, ConnDevService.class);
        stopService(serviceIntent);
    }

    public void autoSetAudioVolumn() {
        // Sets the music stream to half its maximum, truncated: a maximum of 15 gives 7. Flag 0
        // changes it without showing the volume UI.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (mMaxVolume * 0.5d), 0);//设置适当的音量
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request MSG_CONNECT_TIMEOUT comes from DeviceListActivity after an empty reply:
        // RESULT_OK retries with initData, and anything else is passed back to the caller. Any
        // other request, such as 0 from SetNameActivity, also passes its result back and closes.
        LogUtil.e("requestCode : " + requestCode + ", resultCode : " + resultCode + ", data : " + data);
        if (requestCode == MSG_CONNECT_TIMEOUT) {
            if (resultCode == RESULT_OK) {
                initData();
            } else {
                setResult(resultCode, data);
                finish();
            }
        } else {
            setResult(resultCode, data);
            finish();
        }
    }
}
