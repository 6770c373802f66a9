/*
 * Lists the video recordings stored on a camera's memory card for one chosen day, lets the user
 * pick the day from a month strip or a date picker, and downloads a recording to local storage
 * before playing it. A device link comes either from a shared connection that is already online or
 * from a new Device opened with the camera password, which may first be fetched from the cloud
 * while the camera is woken up. Connection events post a search for the current date to the
 * handler; search results arrive in getParamCB, fill the list, and the list rows decode thumbnails
 * from already downloaded files. A tapped row streams packets through downloadDataCB into a
 * temporary file that is renamed once the byte count reaches the advertised total.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.comm.ConstantInfo;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.activity.player.VideoViewPlayerActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.CommonReturnBean;
import com.dalvevel.tony.smarthouse.bean.GetDeviceStatusBean;
import com.dalvevel.tony.smarthouse.bean.UserDeviceInfo;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.db.bean.DownedMp4;
import com.dalvevel.tony.smarthouse.manager.ThreadPoolProxyFactory;
import com.dalvevel.tony.smarthouse.tabview.CameraFragment;
import com.dalvevel.tony.smarthouse.util.HttpResponceCallback;
import com.dalvevel.tony.smarthouse.util.LogFile;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.RequestApiDataUtils;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.UserPreferenceUtils;
import com.dalvevel.tony.smarthouse.util.Utils;
import com.dalvevel.tony.smarthouse.view.CustomDatePicker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tony.netsdk.Device;
import tony.netsdk.IAVListener;
import tony.netsdk.NetStruct;
import tony.netsdk.ParamListener;
import tony.netsdk.netapi;

/**
 * Acts as the SDK's parameter and audio/video listener and as the cloud HTTP callback, so most of
 * its state is written from SDK or pool threads and read on the UI thread.
 */
public class QuerySDcardActivity extends BaseActivity implements ParamListener, IAVListener, HttpResponceCallback {

    private TextView selectTimeTv;
    private LinearLayout selectDateLayout;
    private CustomDatePicker customDatePicker;
    private ListView sdcardLv;
    private TextView haveVideoTv;
    private Intent intent;
    private Device device;
    private String deviceId;
    private String password;
    private LayoutInflater inflater;
    private String token;
    private String deviceUrl;
    private Handler handler;
    /**
     * Records returned by the latest card search, cleared and refilled on every
     * SDK_CMD_RECORD_QUERY reply and then handed to the list adapter.
     */
    private List<NetStruct.sdk_record_item_t> list;
    private ProgressDialog waitingDialog;
    /**
     * Static, so it is shared by every instance of this screen; it gates QUERY_SD_VIDEO messages
     * and the wake-up polling loop.
     */
    private static boolean isOnline = false;
    /**
     * Message code for wakeUpHandler that retries opening the device every 5 seconds until it is
     * online.
     */
    private static final int ONLINE = 1;
    private static final int LOADING_MSG = 2;
    /**
     * Message code for wakeUpHandler that shows the no-data toast once search retries run out.
     */
    private static final int TIMEOUT = 5;
    /**
     * Posted when the device is online; the handler always runs a search for the date in msg.obj,
     * even when isOnline is false.
     */
    private static final int IS_CONNECTED = 100;
    /**
     * Posted on a user date change; the handler runs the search only while isOnline is true.
     */
    private static final int QUERY_SD_VIDEO = 100001;
    private long requestTime;
    private LinearLayout dayLayout;
    private HorizontalScrollView scrollView;
    private RecyclerView recyclerView;
    private RecycleAdapter recycleAdapter;
    private List<Item> itemList;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int dayOfMonth;
    private int selectedYear;
    private int selectedMonth;

    /**
     * Holds the day being shown; it may be unpadded, such as a day of 5 written as "-5", when set
     * from the day strip.
     */
    private String currentDate;//当前界面显示日期：yyyy-MM-dd
    /**
     * Set in onDestroy so that a queued ONLINE message stops trying to reopen the device.
     */
    private boolean isEixt = false;
    /**
     * Time of the last accepted play tap, used to ignore repeated taps within 4 seconds.
     */
    private long lastClickTime;
    /**
     * Binds one card record to a row; list is still null when this field is built, so rows only
     * appear after replaceAll is called from getParamCB.
     */
    private QuickAdapter<NetStruct.sdk_record_item_t> adapter = new QuickAdapter<NetStruct.sdk_record_item_t>(this, R.layout.simple_play_mp4, list) {
        @Override
        protected void convert(final BaseAdapterHelper helper, final NetStruct.sdk_record_item_t item) {
            // Characters 8 to 9 and 10 to 11 of the record name are shown as hour and minute, so a
            // name holding "1430" at those positions is displayed as 14:30.
            final String hour = new String(item.name).substring(8, 10);
            final String minute = new String(item.name).substring(10, 12);
            LogUtil.e("itemSize: " + item.itemSize + ", name: " + new String(item.name).trim());
            LogUtil.e("startDecodeImage: " + startDecodeImage);
            // Thumbnails are decoded only while the list is idle; during a scroll the placeholder
            // is bound, so fast flings do not queue a decode for every row.
            if(startDecodeImage) {
                final String FileName = new String(item.name);
                final String downLoadFile = deviceId + FileName.trim();
                final String pathStr = deviceId + "/" + item.startYear +
                        "-" + item.startMon +
                        "-" + item.startDay;
                // Uses the same folder layout as the play handler
                // (deviceId/year-month-day/deviceId+name), so only recordings that were downloaded
                // before can give a thumbnail.
                final String path = dir+pathStr+"/" + downLoadFile;//视频文件地址
                // Decoding runs on the shared pool; the bitmap is posted back with runOnUiThread
                // because the row view may only be touched on the main thread.
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        MediaMetadataRetriever retriever =
                                new MediaMetadataRetriever();
                        try {
                            File file = new File(path);
                            retriever.setDataSource(file.getAbsolutePath());
                            //得到视频缩略图
                            final Bitmap bitmap = retriever.getFrameAtTime(-1, 0);
                            // Checked again after decoding because the user may have started
                            // scrolling while this worker ran, and then no result is applied.
                            if(startDecodeImage) {
                                if (bitmap != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            helper.setImageBitmap(R.id.preview_icon, bitmap);
                                        }
                                    });
                                } else {
                                    // When no representative frame is available, the frame at
                                    // 1,000,000 microseconds, that is one second into the video,
                                    // is tried instead.
                                    final Bitmap frameAtOneSecond = retriever.getFrameAtTime(1000000, 0);
                                    if(startDecodeImage) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                helper.setImageBitmap(R.id.preview_icon, frameAtOneSecond);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any decoding failure, including a file that has not been downloaded,
                            // falls back to the bundled preview image.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    helper.setImageResource(R.id.preview_icon, R.drawable.preview_icon);
                                }
                            });
                        }
                    }
                });
            }else {
                helper.setImageResource(R.id.preview_icon, R.drawable.preview_icon);
            }
            // The row text is the hour and minute taken from the name; the play button starts or
            // reuses a download and opens the player.
            helper.setText(R.id.text1, hour + ":" + minute).setOnClickListener(R.id.play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long curClickTime = System.currentTimeMillis();
                    // Taps closer than 4000 ms to the last accepted one do nothing: a tap at
                    // 13,500 ms after one at 10,000 ms is ignored, one at 14,000 ms is accepted.
                    if (curClickTime - lastClickTime < 4 * 1000) {
                    } else {
                        lastClickTime = curClickTime;
                        // Reset before the local copy is checked so the player sees a pending
                        // download unless a complete file is found below.
                        downComplete = false;
                        mp4FileName = new String(item.name);
                        downLoadNowFile = deviceId + mp4FileName.trim();
                        final String pathStr = deviceId + "/" + item.startYear +
                                "-" + item.startMon +
                                "-" + item.startDay;
                        // Target path of the finished download; data is written to a ".tmp"
                        // sibling and renamed to this path only once all bytes have arrived.
                        mp4File = dir+pathStr + "/" + downLoadNowFile;
                        LogUtil.e("mp4File:" + mp4File);
                        file = new File(mp4File);
                        tmpFile = new File(mp4File + ".tmp");
                        // With no local copy the folders are created, any stale temp file is
                        // replaced, and the received count starts again from zero.
                        if (!file.exists()) {
                            tmpFile.getParentFile().mkdirs();
                            LogUtil.e("mkDir " + tmpFile.getParentFile().getAbsolutePath());
                            try {
                                if (tmpFile.exists()) {
                                    tmpFile.delete();
                                }
                                tmpFile.createNewFile();
                                LogUtil.e("createNewFile");
                                recv_len = 0;
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    fos = new FileOutputStream(tmpFile);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if(device != null) {
                                    netapi.DownloadFile(device.getCameraHandle(), mp4FileName.trim());
                                }
                            }
                        } else {
                            LogUtil.e("file exists");
                            try {
                                // A local file whose length equals the record's itemSize counts as
                                // complete; any other length is fetched again into the temp file.
                                if (file.length() == item.itemSize) {
                                    downComplete = true;
                                } else {
                                    if (tmpFile.exists()) {
                                        tmpFile.delete();
                                    }
                                    tmpFile.createNewFile();
                                    recv_len = 0;
                                    fos = new FileOutputStream(tmpFile);
                                    if(device != null) {
                                        netapi.DownloadFile(device.getCameraHandle(), mp4FileName.trim());
                                    }
                                    LogUtil.e("downloadFile mp4file = " + downLoadNowFile);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // The stream is closed here only when the file was already
                                // complete and no new transfer was started.
                                if (fos != null && downComplete) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The player opens straight away with the final path, whether or not the
                        // download has finished; downloadDataCB renames the temp file to that path
                        // when the last byte arrives.
                        Intent intent = new Intent(QuerySDcardActivity.this, VideoViewPlayerActivity.class);
                        intent.putExtra("mp4FileName", downLoadNowFile);
                        intent.putExtra("videoPath", file.getAbsolutePath());
                        LogUtil.e("file.getAbsolutePath = " + file.getAbsolutePath());
                        startActivityForResult(intent, 0);
                    }
                }
            }).setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.getInstance().showToast(getApplicationContext(), R.string.delete_success);
                }
            });
        }
    };
    /**
     * Cached parameter replies from the device; each is replaced by the latest reply and cleared
     * in onDestroy.
     */
    private NetStruct.sdk_device_info_t sdk_device_info_t;
    private NetStruct.sdk_status_t sdk_status_t;
    private NetStruct.sdk_mcu_param_t mcu;
    private NetStruct.sdk_mirror_flip_t mirror;
    private NetStruct.sdk_query_head_t queryHead;
    private NetStruct.pack_head_t packHead;
    /**
     * Raw record name of the file being downloaded, reused when a transfer has to be restarted.
     */
    private String mp4FileName = "";
    private File file = null;
    private File tmpFile = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private BufferedOutputStream bos = null;
    private BufferedInputStream bis = null;
    private FileInputStream fis = null;
    private FileOutputStream fos = null;
    /**
     * Static flag set when the file being downloaded is complete, whether it was found on disk or
     * renamed after the last packet.
     */
    public static boolean downComplete;
    private long downLoadMp4Size = 0;
    /**
     * Payload bytes written to the temp file for the current transfer; compared with
     * packHead.total to detect the end.
     */
    private int recv_len;
    private RandomAccessFile accessFile;
    private String downLoadNowFile = null;
    private String mp4File = null;
    /**
     * Consecutive failed search replies; reset on success or once the limit is passed.
     */
    private int connectTimes = 0;
    private int fromView = 0;  //0,homeFragment 1,playBack
    /**
     * Extra wake-up requests allowed when the cloud still reports the device as offline.
     */
    private int wakeupRetries = 3;
    private AlertDialog tipDialog = null;
    /**
     * One retry budget shared by failed wake-up and status calls, so six failures of either kind
     * in total end the retries.
     */
    private int netErrorCount =  6;
    /**
     * Side length in pixels of each square day cell in the day strip.
     */
    private int holderWidth = 0;
    /**
     * Root folder for downloaded recordings on external storage; set in initData only when storage
     * is mounted.
     */
    private String dir = null;
    /**
     * True while the record list is idle and rows may decode thumbnails.
     */
    private boolean startDecodeImage = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_sdcard);
        setStatusBar();
        setToolBar(0, R.string.SD_record, 1);
        // Fits about seven day cells across the screen: on a 1080 px wide screen at density 3,
        // 1080 / 7 = 154 and 10 dp = 30 px, giving cells of 124 px.
        holderWidth = (getResources().getDisplayMetrics().widthPixels / 7) - dp2px(this,10);
        initView();
        // initView has to run first because initData fills itemList and configures recyclerView,
        // which initView creates and looks up.
        initData();
    }

    /**
     * 获取当前时区
     *
     * @return 时区
     */
    private int getTimeZone() {
        //时区
        String[] timeZoneStr = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).split(":");
        String hourStr = timeZoneStr[0];
        return Integer.parseInt(hourStr.substring(hourStr.length() - 3));
    }

    private void initView() {
        selectDateLayout = findViewById(R.id.selectDate);
        selectTimeTv = findViewById(R.id.currentDate);
        sdcardLv = findViewById(R.id.sdcard_lv);
        haveVideoTv = findViewById(R.id.have_video_tv);
        inflater = LayoutInflater.from(this);
        dayLayout = findViewById(R.id.alarm_history_day_layout);
        scrollView = findViewById(R.id.alarm_history_day_hsv);
        recyclerView = findViewById(R.id.recycleView);
        itemList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to match the months used in record items
        // and dates.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void initData() {
        dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + ConstantInfo.STORAGE_NAME+"/Playback/";
        String state = Environment.getExternalStorageState();
        // All setup, including creating the device link, happens only when external storage is
        // mounted; otherwise the screen stays empty and device stays null.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Builds the day strip for the current month up to today with today highlighted; if
            // today is the 15th, cells "1" to "15" are created and index 14 is marked.
            for (int i = 0; i < currentDay; i++) {
                if(i==currentDay-1){
                    itemList.add(new Item("" + (i+1),true));
                }else {
                    itemList.add(new Item("" + (i+1),false));
                }
            }
            // Must run before the check below, because it sets currentDate to today and so makes
            // querySDCardData create the handler used by the connection code further down.
            initDataPicker();
            list = new ArrayList<>();
            intent = getIntent();
            deviceId = intent.getStringExtra("device_id");
            password = intent.getStringExtra("device_passwd");
            fromView = intent.getIntExtra("FromView",0);
            token =  UserPreferenceUtils.read("deviceToken", "");
            // 0 - 中国,1 - 海外
            int area_type = UserPreferenceUtils.read("area_type", 0);
            if(1 == area_type){
                deviceUrl = "https://iot.usa.cloud.example:8080/";
            }else if(area_type == 0){
                deviceUrl = "https://iot.cn.cloud.example:8080/";
            }else if(99 == area_type){
                deviceUrl = "https://iot.test.example:8080/";
            }else{
                deviceUrl = "https://iot.cn.cloud.example:8080/";
            }
            // Start of the two-minute window in which wakeUpHandler keeps trying to open the
            // device.
            requestTime = System.currentTimeMillis();
            if(!TextUtils.isEmpty(currentDate)) {
                querySDCardData();
            }
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recycleAdapter = new RecycleAdapter(this, itemList);
            recyclerView.setAdapter(recycleAdapter);
            recyclerView.addItemDecoration(new SpaceItemDecoration(10));
            // Scrolls toward today, which is the last cell of the strip.
            recyclerView.smoothScrollToPosition(currentDay);

            // Only when opened from the home screen is the camera woken through the cloud and its
            // password fetched; the info reply posts ONLINE to start opening the device.
            if(fromView == 0) {
                RequestApiDataUtils.getInstance().wakeupDevice(deviceUrl, token, deviceId, CommonReturnBean.class, this);
                RequestApiDataUtils.getInstance().getDeviceInfor(deviceUrl, token, deviceId, UserDeviceInfo.class, this);
            }
            sdcardLv.setAdapter(adapter);
            // Switches thumbnail decoding off while the list moves and back on when it settles,
            // then rebinds the visible rows so they decode.
            sdcardLv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    LogUtil.e("zg scrollState: " + scrollState);
                    if(scrollState == SCROLL_STATE_IDLE){
                        //滚动停止
                        startDecodeImage = true;
                        adapter.notifyDataSetChanged();
                        LogUtil.e("aaaaaaaaaaaaaaaaaaaaaaaa");
                    }else {
                        startDecodeImage = false;
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    LogUtil.e("zg totalItemCount: " + totalItemCount + ", firstVisibleItem: " + firstVisibleItem+". visibleItemCount: "+visibleItemCount);
                }
            });


            selectDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picker on the first day of the month shown in the header, which
                    // holds "yyyy-MM".
                    customDatePicker.show(selectTimeTv.getText().toString() + "-" + "01");
                }
            });
            // If the shared connection for the calling screen is already online it is reused: this
            // screen registers as listener, posts IS_CONNECTED to search today and asks for time,
            // MCU, mirror, device info, status and disk details.
            boolean isConnect = false;
            isOnline = false;
            if (password != null) {
                if(fromView == 0) {
                    if (CameraFragment.longConnectDevice != null) {
                        if (CameraFragment.longConnectDevice.getCameraStatus() == Device.CAMERA_ONLINE) {
                            CameraFragment.longConnectDevice.regParamListener(this);
                            CameraFragment.longConnectDevice.regAVListener(this);
                            isConnect = true;
                            device = CameraFragment.longConnectDevice;
                            Message msg = new Message();
                            msg.what = IS_CONNECTED;
                            msg.arg1 = 1;
                            LogUtil.e("currentDate: " + currentDate);
                            msg.obj = currentDate;
                            isOnline = true;
                            handler.sendMessage(msg);
                            long handle = device.getCameraHandle();
                            netapi.GetParam(handle, NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_PARAM_MCU, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_PARAM_MIRROR, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_CMD_DEVICE_INFO, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_CMD_STATUS, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_CMD_DISK_INFORM, NetStruct.SDK_PARAM_GET, null, 0);
                        }
                    }
                }else {
                    if(P2PVideoActivity.m_curCamera != null){
                        if(P2PVideoActivity.m_curCamera.getCameraStatus()==Device.CAMERA_ONLINE){
                            P2PVideoActivity.m_curCamera.regParamListener(this);
                            P2PVideoActivity.m_curCamera.regAVListener(this);
                            isConnect = true;
                            device = P2PVideoActivity.m_curCamera;
                            Message msg = new Message();
                            msg.what = IS_CONNECTED;
                            msg.arg1 = 1;
                            LogUtil.e("currentDate: " + currentDate);
                            msg.obj = currentDate;
                            isOnline = true;
                            handler.sendMessage(msg);
                            long handle = device.getCameraHandle();
                            netapi.GetParam(handle, NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_PARAM_MCU, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_PARAM_MIRROR, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_CMD_DEVICE_INFO, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_CMD_STATUS, NetStruct.SDK_PARAM_GET, null, 0);
                            netapi.GetParam(handle, NetStruct.SDK_CMD_DISK_INFORM, NetStruct.SDK_PARAM_GET, null, 0);
                        }
                    }
                }
                // With no usable shared connection, a new Device is opened with the password; its
                // online event later arrives through CallBack_Event.
                if(!isConnect) {
                    device = new Device(deviceId);
                    device.regAVListener(this);
                    device.regParamListener(this);
                    device.creatDev(password);
                }
            } else {
                // Without a password the Device is only created; it is opened once
                // get_device_infor supplies the password and wakeUpHandler handles ONLINE.
                device = new Device(deviceId);
            }
            isEixt = false;
        } else {
            LogUtil.e("sd card is not mounted");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings today's cell back into view when returning, for example from the player.
        if(currentDay > 0) {
            recyclerView.smoothScrollToPosition(currentDay);
        }
        // On the first resume no rebind happens; later resumes refresh the rows so thumbnails of
        // newly downloaded files appear.
        if(startDecodeImage) {
            adapter.notifyDataSetChanged();
        }
        startDecodeImage = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the search dialog and installs the handler that turns a date message into a card
     * search; initData and the click handlers post to this handler, so they depend on it having
     * been created.
     */
    private void querySDCardData() {
        showWaitingDialog();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dates are split on "-" and parsed as integers, so padded and unpadded days both
                // work; the search covers the whole day from 00:00:00 to 23:59:00.
                if (msg.what == IS_CONNECTED || (msg.what == QUERY_SD_VIDEO && isOnline)) {
                    String date = (String) msg.obj;
                    String year = date.split("-")[0];
                    String month = date.split("-")[1];
                    String day = date.split("-")[2];
                    LogUtil.e("year = " + year + "month = " + month + "day = " + day);
                    if(device != null) {
                        netapi.SearchRecordFile(device.getCameraHandle(), Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), 0, 0, 0, Integer.parseInt(year), Integer.parseInt(month),
                                Integer.parseInt(day), 23, 59, 0);
                    }
                }
            }
        };
    }

    /**
     * Sends only the local hour offset to the device, packed into a 16-byte date structure; the
     * other date fields keep their defaults.
     */
    private void setZone() {
        byte[] date = new byte[16];
        NetStruct.sdk_date_t dateT = new NetStruct.sdk_date_t();
        dateT.tzone = getTimeZone();
        dateT.copt_data_to_arry(date);
        if(device != null) {
            netapi.SetParam(device.getCameraHandle(), NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_SET, date, NetStruct.sdk_date_t.structSize());
        }
    }

    private void initDataPicker() {
        //当前日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String now = sdf.format(new Date());
        String date = now.split(" ")[0];
        selectTimeTv.setText(date.split("-")[0] + "-" + date.split("-")[1]);
        currentDate = now.split(" ")[0];
        // Runs when a date is picked: updates the month header, searches again if the day changed
        // and the device is online, then rebuilds the day strip for the chosen month.
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String date) { // on date selected
                String time = date.split(" ")[0];
                selectTimeTv.setText(time.split("-")[0] + "-" + time.split("-")[1]);
                //发送查询录像
                if (!currentDate.equals(date.split(" ")[0])) {
                    if (device != null) {
                        if(isOnline) {
                            Message msg = handler.obtainMessage();
                            msg.what = QUERY_SD_VIDEO;
                            msg.obj = time;
                            handler.sendMessage(msg);
                        }
                    }
                }
                currentDate = date.split(" ")[0];
                // Number of days in the chosen month, used when that month lies in the past.
                int dayOfMonth = getDaysByYearMonth(Integer.parseInt(currentDate.split("-")[0]), Integer.parseInt(currentDate.split("-")[1]));
                recyclerView.setAdapter(recycleAdapter);
                //选择的是当前月
                if (Integer.parseInt(currentDate.split("-")[0]) == currentYear &&
                        Integer.parseInt(currentDate.split("-")[1]) == currentMonth) {
                    itemList.clear();
                    for (int i = 0; i < currentDay; i++) {
                        if(i == Integer.parseInt(currentDate.split("-")[2])-1){
                            itemList.add(new Item("" + (i + 1), true));
                        }else {
                            itemList.add(new Item("" + (i + 1), false));
                        }
                    }
                    recyclerView.scrollToPosition(Integer.parseInt(currentDate.split("-")[2]) - 1);
                } else {
                    itemList.clear();
                    for (int i = 0; i < dayOfMonth; i++) {
                        if(i == Integer.parseInt(currentDate.split("-")[2])-1){
                            itemList.add(new Item("" + (i + 1), true));
                        }else {
                            itemList.add(new Item("" + (i + 1), false));
                        }
                    }
                    recyclerView.scrollToPosition(Integer.parseInt(currentDate.split("-")[2]) - 1);
                }
                recycleAdapter.notifyDataSetChanged();
            }
        }, "1970-01-01 00:00", now);
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(false);
    }

    @Override
    public void CallBack_Event(long UserId, long type) {
        LogUtil.e("");
        if (type == 100) {//上线啦
            Message msg = new Message();
            msg.what = IS_CONNECTED;
            msg.arg1 = 1;
            msg.obj = currentDate;
            isOnline = true;
            // Posts a search for the date currently shown; the handler runs it even though the
            // message is sent from the SDK thread.
            handler.sendMessage(msg);
            long handle = device.getCameraHandle();
            netapi.GetParam(handle, NetStruct.SDK_PARAM_TIME, NetStruct.SDK_PARAM_GET, null, 0);
            netapi.GetParam(handle, NetStruct.SDK_PARAM_MCU, NetStruct.SDK_PARAM_GET, null, 0);
            netapi.GetParam(handle, NetStruct.SDK_PARAM_MIRROR, NetStruct.SDK_PARAM_GET, null, 0);
            netapi.GetParam(handle, NetStruct.SDK_CMD_DEVICE_INFO, NetStruct.SDK_PARAM_GET, null, 0);
            netapi.GetParam(handle, NetStruct.SDK_CMD_STATUS, NetStruct.SDK_PARAM_GET, null, 0);
            // The disk-information request is skipped when Utils.isXingweilai returns true.
            if (!Utils.isXingweilai(this)) {
                netapi.GetParam(handle, NetStruct.SDK_CMD_DISK_INFORM, NetStruct.SDK_PARAM_GET, null, 0);
            }
            LogUtil.e("AlarmHistoryActivity", "alarmHistroyActivity callBack event type = " + type);
        } else {
            //下线啦
            isOnline = false;
        }
    }

    @Override
    public void VideoDataCB(long UserId, byte[] videoData) {

    }

    @Override
    public void AudioDataCB(long UserId, byte[] audioData, int datalen) {

    }

    @Override
    public void SearchDevice(byte[] data, int onlineCount) {

    }

    @Override
    public void getParamCB(final long UserId, int CmdID, int subCmdID, byte[] Data, int dataLen, int result) {
        switch (CmdID) {
            case NetStruct.SDK_PARAM_TIME:
                if (subCmdID == 0) {
                    int tzone = 0;
                    // The time zone from the device is only logged here.
                    NetStruct.sdk_date_t time = new NetStruct.sdk_date_t(Data);
                    tzone = time.tzone;
                    LogUtil.e("tzone = " + tzone);
                }
                break;
            case NetStruct.SDK_PARAM_MCU:
                if (subCmdID == 0) {
                    // Motion and tamper switch states from the MCU reply are stored on the device
                    // row, when the row exists.
                    mcu = new NetStruct.sdk_mcu_param_t(Data);
                    CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
                    if (cameraDevice != null) {
                        cameraDevice.setPirState(mcu.pir_enable);
                        cameraDevice.setTamperState(mcu.bro_enable);
                        DBManager.getInstance(this).updateDevice(cameraDevice);
                    }
                }
                break;
            case NetStruct.SDK_PARAM_MIRROR:
                if (subCmdID == 0) {
                    // Horizontal mirror and vertical flip settings are stored on the device row.
                    mirror = new NetStruct.sdk_mirror_flip_t(Data);
                    CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
                    if (cameraDevice != null) {
                        cameraDevice.setHorizationalRevert(mirror.mirror);
                        cameraDevice.setVerticalRevert(mirror.flip);
                        DBManager.getInstance(this).updateDevice(cameraDevice);
                    }
                }
                break;
            case NetStruct.SDK_CMD_DEVICE_INFO:
                if (subCmdID == 0) {
                    sdk_device_info_t = new NetStruct.sdk_device_info_t(Data);
                    CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
                    if (cameraDevice != null) {
                        LogUtil.e("cameraDevice = " + cameraDevice.getDeviceId());
                        // Byte arrays from the device are trimmed after conversion to strip
                        // padding before the versions and serial number are stored.
                        cameraDevice.setDeviceVersion(new String(sdk_device_info_t.software_ver).trim());
                        cameraDevice.setHardWearVersion(new String(sdk_device_info_t.mcu_ver).trim());
                        cameraDevice.setSerialNo(new String(sdk_device_info_t.serial_no).trim());
                        DBManager.getInstance(this).updateDevice(cameraDevice);
                        DBManager.getInstance(this).queryDevice(deviceId);
                        LogUtil.e("cameraDevice.getDeviceVersion = " + cameraDevice.getDeviceVersion());
                    }
                }
                break;
            case NetStruct.SDK_CMD_STATUS:
                if (subCmdID == 0) {
                    sdk_status_t = new NetStruct.sdk_status_t(Data);
                    CameraDevice cameraDevice = DBManager.getInstance(this).queryDevice(deviceId);
                    if (cameraDevice != null) {
                        // Fields are masked with 0xff so signed bytes read as 0 to 255; while usb
                        // is 1 the battery level is stored negated, so a battery of 80 on USB is
                        // saved as -80.
                        if ((0xff & sdk_status_t.usb) == 1) {
                            cameraDevice.setBatteryLevel(-1 * (0xff & sdk_status_t.battery));
                        } else {
                            cameraDevice.setBatteryLevel((0xff & sdk_status_t.battery));
                        }
                        cameraDevice.setWifiSingalLevel(0xff & sdk_status_t.wifiSignal);
                        cameraDevice.setUsbStatus(0xff & sdk_status_t.usb);
                        cameraDevice.setSsid(new String(sdk_status_t.ssid).trim());
                        DBManager.getInstance(this).updateDevice(cameraDevice);
                    }
                }
                break;
            case NetStruct.SDK_CMD_RECORD_QUERY://获取查询
                LogUtil.e("QUERY SDCARD result = " + result);
                // The limit is checked before the result: after 11 consecutive failures have each
                // retried, the 12th reply of any kind shows the no-data toast, closes the dialog
                // and resets the counter.
                if (connectTimes > 10) {
                    connectTimes = 0;
                    wakeUpHandler.sendEmptyMessage(TIMEOUT);
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;
                }
                // A failed search is retried for currentDate after 50 ms through IS_CONNECTED,
                // which runs regardless of isOnline; isOnline is also set true here.
                if (result < 0) {
                    connectTimes++;
                    Message msg = handler.obtainMessage(IS_CONNECTED);
                    msg.obj = currentDate;
                    isOnline = true;
                    handler.sendMessageDelayed(msg, 50);
                    break;
                }
                connectTimes = 0;

                LogUtil.e("alarmHistoryActivity", "getParamCB");

                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                queryHead = new NetStruct.sdk_query_head_t(Data);
                LogUtil.e("SDK_CMD_RECORD_QUERY total--:" + queryHead.total);
                LogUtil.e("SDK_CMD_RECORD_QUERY index--:" + queryHead.index);
                LogUtil.e("SDK_CMD_RECORD_QUERY count--:" + queryHead.count);
                // Each record is copied out of Data into this buffer before it is parsed.
                byte itemData[] = new byte[128];
                int i;
                int len = NetStruct.sdk_query_head_t.headSize();
                int count = queryHead.count;
                list.clear();
                // Records follow the header back to back; with header size H and record size S
                // they start at H, H + S, H + 2S, and the loop stops early if Data is too short
                // for the next whole record.
                for (i = 0; i < count && len + NetStruct.sdk_record_item_t.structSize() <= Data.length; i++) {
                    System.arraycopy(Data, len, itemData, 0, NetStruct.sdk_record_item_t.structSize());
                    len += NetStruct.sdk_record_item_t.structSize();
                    NetStruct.sdk_record_item_t item = new NetStruct.sdk_record_item_t(itemData);
                    LogUtil.e("SDK_CMD_RECORD_QUERY name:" + new String(item.name));
                    LogUtil.e("SDK_CMD_RECORD_QUERY startYear:" + item.startYear);
                    LogUtil.e("SDK_CMD_RECORD_QUERY startMon:" + item.startMon);
                    LogUtil.e("SDK_CMD_RECORD_QUERY startDay:" + item.startDay);
                    LogUtil.e("SDK_CMD_RECORD_QUERY startHour:" + item.startHour);
                    LogUtil.e("SDK_CMD_RECORD_QUERY startMin:" + item.startMin);
                    LogUtil.e("SDK_CMD_RECORD_QUERY startSec:" + item.startSec);
                    LogUtil.e("SDK_CMD_RECORD_QUERY itemSize:" + item.itemSize);
                    LogUtil.e("SDK_CMD_RECORD_QUERY ==========================================================end  \n");
                    list.add(item);
                }
                //数据的显示
                Collections.reverse(list);
                LogUtil.e("alarmHistoryActivity", "list.size() = " + list.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list.size() == 0) {
                            haveVideoTv.setVisibility(View.VISIBLE);
                        } else {
                            haveVideoTv.setVisibility(View.GONE);
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        if (list.size() > 0) {
                            NetStruct.sdk_record_item_t item = list.get(0);
                            System.out.println("time: " + item.startYear + ", " + cal.get(Calendar.YEAR) + ",   "
                                    + item.startMon + ",   " + cal.get(Calendar.MONTH) + ",   " + item.startDay + ",   " + cal.get(Calendar.DAY_OF_MONTH));
                            // If the first record after reversal began today less than 120 seconds
                            // ago it is dropped: a start of 10:00:00 (36,000 s) at a current time
                            // of 10:01:30 (36,090 s) gives 36,120 > 36,090, so it is removed.
                            if (item.startYear == cal.get(Calendar.YEAR) && item.startMon == (cal.get(Calendar.MONTH) + 1) && item.startDay == cal.get(Calendar.DAY_OF_MONTH)) {
                                long time = item.startHour * 3600 + item.startMin * 60 + item.startSec;
                                long curTime = (cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND));
                                System.out.println("time: " + time + ", curTime: " + curTime + ", item.startHour: " + item.startHour + ", " + item.startMin + ",  " + item.startSec + " ,      "
                                        + cal.get(Calendar.HOUR_OF_DAY) + ", " + cal.get(Calendar.MINUTE) + ", " + cal.get(Calendar.SECOND));
                                if (time + 120 > curTime) {
                                    list.remove(0);
                                }
                            }
                        }
                        // Replaces the adapter's rows with the new list on the main thread.
                        adapter.replaceAll(list);
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            case NetStruct.SDK_CMD_DISK_INFORM:
                if (subCmdID == 0) {
                    final NetStruct.sdk_disk_t disk = new NetStruct.sdk_disk_t(Data);
                    byte no_disk = (byte) (0xff & disk.disk_state);
                    // A disk_state of 0xff is skipped; otherwise a total of 0, unless the result's
                    // low byte is 0xef, opens a prompt offering to format the card.
                    if (no_disk != (byte) 0xff) {
                        if (disk.total == 0 && (byte) (result & 0xff) != (byte) 0xef) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any earlier prompt is dismissed first, so repeated disk
                                    // replies leave only one dialog on screen.
                                    if (tipDialog != null) {
                                        tipDialog.dismiss();
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(QuerySDcardActivity.this);
                                    builder.setTitle(R.string.remind);
                                    builder.setMessage(R.string.The_memory_is_not_formatted_Is_it_formatted);
                                    builder.setPositiveButton(R.string.format, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Formats the card through the handle that delivered
                                            // this reply.
                                            netapi.SetParam(UserId, NetStruct.SDK_CMD_DISK_FORMAT, NetStruct.SDK_PARAM_SET, null, 0);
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
                }
                break;
            default:
                break;
        }
    }

    private void showWaitingDialog() {
        // A new dialog is created only when none is showing, so repeated searches reuse the
        // visible one.
        if (waitingDialog == null || !waitingDialog.isShowing()) {
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setMessage(getResources().getString(R.string.is_searching));
            waitingDialog.setCancelable(true);
            waitingDialog.show();
        }
    }

    @Override
    public void setParamCB(long UserId, int CmdID, int subCmdID, int result) {

    }

    /**
     * Receives one download packet: a 16-byte header followed by pack_size payload bytes, appended
     * to the temp file until the total is reached.
     */
    @Override
    public void downloadDataCB(long UserId, byte[] BufData, int len) {
        LogUtil.e("alarmHistroyActivity", "downloadDataCB");
        LogFile.writeLog("downloadDataCB start");
        LogUtil.e("downloadDataCB synchronized");
        // Locked on the activity so that onActivityResult cannot close the stream or delete the
        // temp file while a packet is being written.
        synchronized (this) {
            LogUtil.e("downloadDataCB synchronized 11111");
            LogFile.writeLog("downloadDataCB size: " + len);
            packHead = new NetStruct.pack_head_t(BufData);
            LogFile.writeLog("downloadDataCB recv_len: " + recv_len + ", packHead.pack_no: " + packHead.pack_no);
            // A packet whose payload would run past the buffer after the 16-byte header is dropped
            // without touching the file or the count.
            if (packHead.pack_size < 0 || packHead.pack_size > BufData.length - 16) {
                LogUtil.e("downloadDataCB invalid pack_size: " + packHead.pack_size + ", buffer length: " + BufData.length);
                LogFile.writeLog("downloadDataCB invalid pack_size: " + packHead.pack_size + ", buffer length: " + BufData.length);
                return;
            }
            // A transfer is only taken up from packet 0; packets that arrive while nothing has
            // been received and are not the first are ignored.
            if (recv_len != 0 || packHead.pack_no == 0) {
                LogUtil.e("小数据包数量" + packHead.pack_count +
                        "当前数据包长度" + packHead.pack_size +
                        "数据包序号" + packHead.pack_no +
                        "数据包总长度" + packHead.total);
                LogFile.writeLog("小数据包数量" + packHead.pack_count +
                        "当前数据包长度" + packHead.pack_size +
                        "数据包序号" + packHead.pack_no +
                        "数据包总长度" + packHead.total);
                recv_len += packHead.pack_size;
                // With no open stream, for example after the player returned and the download was
                // discarded, the transfer is stopped.
                if (fos == null) {
                    LogUtil.e("downloadDataCB synchronized 22222222");
                    LogFile.writeLog("downloadDataCB synchronized 22222222");
                    netapi.StopDownloadFile(UserId);
                } else {
                    try {
                        fos.write(BufData, 16, packHead.pack_size);
                    } catch (IOException e) {
                        LogUtil.e("downloadDataCB synchronized 3333333333");
                        LogFile.writeLog("downloadDataCB synchronized error 3333333333");
                        // On a write failure the temp file is deleted and this packet's size is
                        // taken back out of the count.
                        tmpFile.delete();
                        recv_len -= packHead.pack_size;
                        e.printStackTrace();
                    }
                    // Completion needs an exact byte match: for a total of 1000 and packets of
                    // 400, 400 and 200 the count goes 400, 800, 1000 and the file is finished.
                    if (recv_len == packHead.total) {
                        LogUtil.e("recv_len >= packHead.total");
                        LogFile.writeLog("recv_len >= packHead.total");
                        netapi.StopDownloadFile(UserId);
                        // The temp file becomes the path the player was given, the download is
                        // recorded in the database and thumbnail decoding is switched on.
                        tmpFile.renameTo(file);
                        downComplete = true;
                        DBManager.getInstance(this).saveDownedMp4File(new DownedMp4(null, downLoadNowFile));
                        startDecodeImage = true;
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                                fos = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (recv_len > packHead.total) {
                        LogFile.writeLog("file download size big file size, recv_len: " + recv_len + ", packHead.total: " + packHead.total);
                        LogUtil.e("file download size big file size, recv_len: " + recv_len + ", packHead.total: " + packHead.total);
                        netapi.StopDownloadFile(UserId);
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        try {
                            tmpFile.createNewFile();
                            fos.close();
                            fos = null;
                            fos = new FileOutputStream(tmpFile);
                            recv_len = 0;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (device != null) {
                            netapi.DownloadFile(device.getCameraHandle(), mp4FileName.trim());
                        }
                    }
                    LogUtil.e("downloadDataCB synchronized 44444444444");
                    LogFile.writeLog("downloadDataCB synchronized over 44444444444");
                }
            }
        }
    }

    /**
     * Releases device links: a shared connection only loses this screen as listener, while a
     * device opened here is also destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("querySDcardActivity onDestroy onDestroy!!!");
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        isEixt = true;
        sdk_device_info_t = null;
        sdk_status_t = null;
        mcu = null;
        mirror = null;
        queryHead = null;
        packHead = null;
        boolean isConnect = false;
        if(fromView == 0) {
            if (CameraFragment.longConnectDevice != null) {
                if (CameraFragment.longConnectDevice == device) {
                    CameraFragment.longConnectDevice.unregAVListener(this);
                    CameraFragment.longConnectDevice.unregParamListener(this);
                    isConnect = true;
                }
            }
        }else {
            if(P2PVideoActivity.m_curCamera != null){
                if(P2PVideoActivity.m_curCamera == device) {
                    P2PVideoActivity.m_curCamera.unregAVListener(this);
                    P2PVideoActivity.m_curCamera.unregParamListener(this);
                    isConnect = true;
                }
            }
        }
        if(!isConnect) {
            if (device != null) {
                device.unregAVListener(this);
                device.unregParamListener(this);
                device.destroyDev();
                device = null;
            }
        }
        if(handler != null){
            // Pending messages are removed so no search or reconnect runs after the screen is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
        if(wakeUpHandler != null){
            wakeUpHandler.removeCallbacksAndMessages(null);
        }
        // Result code 106 is reported to the screen that started this one.
        setResult(106);
    }

    @Override
    public void onResponceStart(String apiName) {

    }

    @Override
    public void onLoading(String apiName, long total, long current) {

    }

    /**
     * Routes cloud replies by API name: the status check can trigger more wake-ups, the device
     * info supplies the password, and a wake-up success starts a status check.
     */
    @Override
    public void onSuccess(String apiName, String url, Object t) {
        if ("dm/device_operation/get_status?".equals(apiName)) {
            GetDeviceStatusBean bean = (GetDeviceStatusBean) t;
            int retCode = bean.getRet_code();
            switch (retCode) {
                case 0:
                    // An on_line_status of 2 requests another wake-up, at most three more times
                    // over the screen's life.
                    if (bean.getResult().getOn_line_status() == 2 && wakeupRetries > 0) {
                        RequestApiDataUtils.getInstance().wakeupDevice(deviceUrl,token,deviceId,CommonReturnBean.class,this);
                        wakeupRetries--;
                    }
                    break;
                default:
                    break;
            }
        } else if ("dm/device/get_device_infor?".equals(apiName)) {
            if (t == null || !(t instanceof UserDeviceInfo)) {
                return;
            }
            UserDeviceInfo device = (UserDeviceInfo) t;
            // The password from the cloud is used by the ONLINE handler when it opens the device.
            password = device.getResult().getDevice_passwd();
            wakeUpHandler.sendEmptyMessage(ONLINE);
        }else if("dm/device_operation/wakeup_device".equals(apiName)){
            callGetDeviceStatus();
        }
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
        // Failed wake-up or status calls are retried while the shared budget lasts, at most six
        // retries in all.
        if("dm/device_operation/wakeup_device".equals(apiName)){
            if(netErrorCount > 0) {
                RequestApiDataUtils.getInstance().wakeupDevice(deviceUrl, token, deviceId, CommonReturnBean.class, this);
                netErrorCount--;
            }
        }else if("dm/device_operation/get_status?".equals(apiName)){
            if(netErrorCount > 0) {
                callGetDeviceStatus();
                netErrorCount--;
            }
        }
    }

    /**
     * Waits 2 seconds on a pool thread before asking the cloud for the device status, giving the
     * wake-up time to take effect.
     */
    private void callGetDeviceStatus(){
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.e("getDeivceStatus 111");
                    Thread.sleep(2 * 1000);
                    LogUtil.e("getDeivceStatus 222");
                    RequestApiDataUtils.getInstance().getDeivceStatus(deviceUrl, token, deviceId, GetDeviceStatusBean.class, QuerySDcardActivity.this);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Drives reconnection: ONLINE reopens the device and queues itself again every 5 seconds until
     * the device is online, the screen is closing or two minutes have passed since requestTime.
     */
    public Handler wakeUpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ONLINE:
                    if (!isEixt) {
                        // After two minutes it stops rescheduling and shows the connection timeout
                        // toast.
                        if (System.currentTimeMillis() - requestTime > 2 * 60 * 1000) {//超时啦
                            ToastUtils.getInstance().showToast(getApplicationContext(), R.string.device_connect_out_of_time);
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                        } else {
                            if(!isOnline) {
                                wakeUpHandler.sendEmptyMessageDelayed(ONLINE, 5 * 1000);
                                // Listeners are registered again before each open attempt so the
                                // new connection reports to this screen.
                                device.regAVListener(QuerySDcardActivity.this);
                                device.regParamListener(QuerySDcardActivity.this);
                                device.creatDev(password);
                            }
                        }
                    }
                    break;
                // Posted from getParamCB when the search retry limit is passed.
                case TIMEOUT:
                    //超时啦，没数据啊
                    LogUtil.e("query no data");
                    ToastUtils.getInstance().showToast(getApplicationContext(), R.string.quary_no_data);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * One cell of the day strip: the day number shown and whether it is highlighted.
     */
    class Item {
        private String position;
        private boolean hasBg;

        public Item(String position, boolean has) {
            this.position = position;
            this.hasBg = has;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public boolean isHasBg() {
            return hasBg;
        }

        public void setHasBg(boolean hasBg) {
            this.hasBg = hasBg;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "position='" + position + '\'' +
                    ", hasBg=" + hasBg +
                    '}';
        }
    }

    /**
     * Sets the first day of the month and rolls the day back by one, which wraps within the same
     * month to its last day: April gives 30 and February of a leap year gives 29.
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        return calendar.get(Calendar.DATE);
    }

    /**
     * Draws the day strip; it shares itemList with the activity, so the activity rebuilds that
     * list and calls notifyDataSetChanged instead of passing a new one.
     */
    public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
        private List<Item> items;
        private LayoutInflater mInflater;

        public RecycleAdapter(Context context,List<Item> items) {
            mInflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.simple_item_record, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.tv = view.findViewById(R.id.currentDay);
            // Width and height are both set to holderWidth so the cells are square.
            holder.tv.setWidth(holderWidth);
            holder.tv.setHeight(holderWidth);
            return holder;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only the highlighted day gets the background shape; the others have it cleared,
            // since recycled views keep their previous background.
            if (items.get(position).isHasBg()) {
                holder.tv.setBackgroundDrawable(getDrawable(R.drawable.shape_record_bg));
            } else {
                holder.tv.setBackgroundDrawable(null);
            }
            holder.tv.setText(items.get(position).getPosition());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken from the text view's parent, which is the row the
                    // RecyclerView holds.
                    int childAdapterPosition = recyclerView.getChildAdapterPosition((View) v.getParent());
                    LogUtil.e("zg childAdapterPosition:" + childAdapterPosition);
                    // Exactly one cell stays highlighted; the query date is the header's "yyyy-MM"
                    // plus the unpadded day, so day 5 gives "yyyy-MM-5".
                    for (int j = 0; j < items.size(); j++) {
                        if (j != childAdapterPosition) {
                            items.get(j).setHasBg(false);
                        } else {
                            items.get(j).setHasBg(true);
                            int day = j+1;
                            final String queryDate = selectTimeTv.getText().toString().concat("-").concat(day+"");
                            currentDate = queryDate;
                            LogUtil.e("zg 11111111111111");
                            Message msg = handler.obtainMessage();
                            msg.what = QUERY_SD_VIDEO;
                            msg.obj = queryDate;
                            // The search runs only while isOnline is true, yet the waiting dialog
                            // is shown in both cases.
                            handler.sendMessage(msg);
                            showWaitingDialog();
                        }
                    }
                    // Rows are rebound afterwards, and thumbnail decoding is switched on for the
                    // coming list.
                    startDecodeImage = true;
                    recycleAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at a density of 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private int dp2px(Context context, float dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * When the player returns RESULT_OK, any unfinished download is discarded: the stream is
     * closed, the temp file deleted and the count reset, so later packets make downloadDataCB stop
     * the transfer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("synchronized requestCode = " + requestCode + " resultCode = " + resultCode + data);
        if (resultCode == RESULT_OK) {
            LogUtil.e("onActivityResult synchronized");
            synchronized (this) {
                LogUtil.e("onActivityResult synchronized 22222");
                if (device != null) {
                    if (fos != null) {
                        try {
                            fos.close();
                            fos = null;
                        } catch (IOException e) {
                            LogUtil.e("onActivityResult synchronized 3333333");
                            e.printStackTrace();
                        }
                    }
                    if (tmpFile != null && tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    recv_len = 0;
                    LogUtil.e("onActivityResult synchronized 444444444444");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Finds the MediaStore row whose data path equals the given path and returns its micro
     * thumbnail; the query uses the context's resolver and the thumbnail uses cr, and with no
     * matching row null is returned.
     */
    public static Bitmap getVideoThumbnail(Context context, ContentResolver cr, String testVideopath) {
        ContentResolver testcr = context.getContentResolver();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
        String whereClause = MediaStore.Video.Media.DATA + " = ?";
        Cursor cursor = testcr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, whereClause, new String[]{testVideopath}, null);
        int _id = 0;
        Bitmap bitmap = null;
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                int _idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int _dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                // Walks every matching row, so the last row's _id is the one used for the
                // thumbnail.
                do {
                    _id = cursor.getInt(_idColumn);
                    String videoPath = cursor.getString(_dataColumn);
                    System.out.println(_id + " " + videoPath);
                } while (cursor.moveToNext());
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;                     //Disable Dithering mode
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;   //Set the preview picture format
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, _id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
        }
        return bitmap;
    }

    /**
     * Puts the same gap in pixels on all four sides of each cell; with the 10 passed in initData,
     * neighbouring cells end up 20 px apart.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
            outRect.top = mSpace;
        }

        public SpaceItemDecoration(int space) {
            this.mSpace = space;
        }
    }
}
