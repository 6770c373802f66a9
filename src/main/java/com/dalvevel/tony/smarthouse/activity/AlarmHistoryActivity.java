/*
 * Lists the record files a device reports for the current month and lets the user download one
 * into external storage. onCreate takes the device from P2PVideoActivity.m_curCamera, registers as
 * its parameter listener, shows a waiting dialog and starts a record search. The reply arrives in
 * getParamCB, which parses it into HistoryAlarmBean rows and hands them to the list adapter on the
 * UI thread. A strip of day numbers shows either the current month up to today or the whole
 * previous month, and two arrows switch between them. downloadDataCB appends download chunks to
 * the chosen file until the pack header shows the transfer is complete.
 */
package com.dalvevel.tony.smarthouse.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.comm.ConstantInfo;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.activity.player.PLVideoViewActivity;
import com.dalvevel.tony.smarthouse.base.BaseActivity;
import com.dalvevel.tony.smarthouse.bean.HistoryAlarmBean;
import com.dalvevel.tony.smarthouse.util.DialogUtils;
import com.dalvevel.tony.smarthouse.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tony.netsdk.Device;
import tony.netsdk.IAVListener;
import tony.netsdk.NetStruct;
import tony.netsdk.ParamListener;
import tony.netsdk.netapi;

public class AlarmHistoryActivity extends BaseActivity implements ParamListener, IAVListener {

    private TextView monthTv;
    private LinearLayout dayLayout;
    private ListView alarmLv;
    private ImageView iconBack;
    private ImageView iconNext;
    private Calendar calendar;
    /**
     * 1-based month: Calendar.MONTH, which is 0-based, plus one.
     */
    private int currentMonth;
    private int currentDay;
    private QuickAdapter<HistoryAlarmBean> adapter;
    private List<HistoryAlarmBean> list;
    private LayoutInflater inflater;
    /**
     * Number of days in the previous month, used when the back arrow redraws the day strip.
     */
    private int backDay;
    private EditText input;
    private String deviceId;
    private Intent intent;
    /**
     * Set to true by CallBack_Event for event type 100. The field is static, so every instance of
     * this activity shares it.
     */
    private static boolean isOnline;
    private static NetStruct.pack_head_t packHead;
    /**
     * Payload bytes counted for the download in progress; reset to zero when a download is started
     * from the share dialog.
     */
    private int recv_len = 0;
    private String mp4FileName = "";
    /**
     * Download target. It stays null until the download button in a row's dialog sets it, and
     * storeByteToFile appends into it.
     */
    private File file = null;
    private Device device;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_history);
        setStatusBar();
        setToolBar(0, R.string.SD_record, 1);
        inflater = LayoutInflater.from(this);
        calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // getDaysByYearMonth takes a 1-based month, so currentMonth - 1 names the previous month.
        // In January this is 0, which the lenient Calendar turns into December of the year before,
        // giving 31.
        backDay = getDaysByYearMonth(calendar.get(Calendar.YEAR), currentMonth - 1);
        list = new ArrayList<>();
        initView();
        initData();
        // The device is read from a static field on P2PVideoActivity and dereferenced at once, so
        // that field must already hold a device when this screen opens.
        device = P2PVideoActivity.m_curCamera;
        // Registered before the search is sent so that its reply reaches getParamCB; onDestroy
        // unregisters it.
        device.regParamListener(this);
        showWaitingDialog();
        // The search window runs from day 1 of this month at 00:00:00 to today at 23:59:59.
        netapi.SearchRecordFile(device.getCameraHandle(), calendar.get(Calendar.YEAR), currentMonth, 1, 0, 0, 0,
                calendar.get(Calendar.YEAR), currentMonth, currentDay, 23, 59, 59);
    }

    /**
     * The user can cancel the dialog; otherwise it is dismissed when the record reply arrives in
     * getParamCB.
     */
    private void showWaitingDialog() {
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setMessage(getResources().getString(R.string.is_searching));
        waitingDialog.setCancelable(true);
        waitingDialog.show();
    }
    private ProgressDialog waitingDialog;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        device.unregParamListener(this);
    }

    @Override
    public void getParamCB(long UserID, int type, int subType, byte[] data, int size, final int result) {
        // Only the record-query reply is handled, and every other type is ignored. The reply is a
        // query header followed by head.count fixed-size records, so record i starts at headSize +
        // i × structSize. With a header of H bytes and records of S bytes, the third record begins
        // at H + 2S.
        if (type == NetStruct.SDK_CMD_RECORD_QUERY) {
            final List<HistoryAlarmBean> found = new ArrayList<>();
            NetStruct.sdk_query_head_t head = new NetStruct.sdk_query_head_t(data);
            byte[] item = new byte[NetStruct.sdk_record_item_t.structSize()];
            for (int i = 0; i < head.count; i++) {
                System.arraycopy(data, NetStruct.sdk_query_head_t.headSize() + i * item.length, item, 0, item.length);
                found.add(new HistoryAlarmBean(new NetStruct.sdk_record_item_t(item)));
            }
            // The dialog and adapter are touched only inside runOnUiThread. replaceAll swaps in
            // the whole new list, so a reply with zero records empties it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitingDialog.dismiss();
                    adapter.replaceAll(found);
                }
            });
        }
    }
    @Override
    public void setParamCB(long UserID, int type, int subType, int result) {
    }

    /**
     * Each call carries one chunk: a 16-byte header, then pack_size payload bytes. A chunk larger
     * than 65536 bytes, or larger than the bytes actually received, is dropped and not counted.
     */
    @Override
    public void downloadDataCB(long UserID, byte[] data, int size) {
        LogUtil.e("alarmHistroyActivity", "downloadDataCB");
        // A new 65536-byte buffer is made for every chunk.
        byte[] mp4Data = new byte[65536];
        packHead = new NetStruct.pack_head_t(data);
        // payload follows the 16-byte pack header
        if (packHead.pack_size < 0 || packHead.pack_size > mp4Data.length
                || data.length < 16 || packHead.pack_size > data.length - 16) {
            LogUtil.e("alarmHistroyActivity", "invalid pack size " + packHead.pack_size);
            return;
        }
        // recv_len totals the bytes of the current download.
        recv_len += packHead.pack_size;
        // Only pack_size bytes are copied and written, so the unused tail of the 65536-byte buffer
        // never reaches the file.
        System.arraycopy(data, 16, mp4Data, 0, packHead.pack_size);
        storeByteToFile(mp4Data, packHead.pack_size);
        // The transfer ends when the counted bytes reach the header's total, or when this is the
        // last pack. pack_no is taken as zero-based: with a pack_count of 5, pack 4 ends it.
        if (recv_len >= packHead.total || packHead.pack_no + 1 >= packHead.pack_count) {
            netapi.StopDownloadFile(UserID);
            LogUtil.e("alarmHistoryActivity", "stop download File" + recv_len);
        }
    }


    /**
     * Opens the file for each chunk, seeks to its current end and appends length bytes, so chunks
     * must arrive in order and the file must start empty. If an IOException occurs it is printed
     * and that chunk is lost, while the download carries on.
     */
    private void storeByteToFile(byte[] data, int length) {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            long fileSize = raf.length();
            raf.seek(fileSize);
            raf.write(data, 0, length);
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void VideoDataCB(long UserID, byte[] h264Data) {
    }
    @Override
    public void AudioDataCB(long UserID, byte[] pcmData, int size) {
    }
    @Override
    public void SearchDevice(byte[] data, int size) {
    }

    @Override
    public void CallBack_Event(long UserId, long type) {
        // Only event type 100 changes state; the lock is this activity instance.
        synchronized (this) {
            if (type == 100) {
                isOnline = true;
                LogUtil.e("AlarmHistoryActivity", "alarmHistroyActivity callBack event type = " + type);
            }
        }
    }

    /**
     * Builds one cell for each day from 1 to today. Each cell is one seventh of the display width,
     * so seven days fit across the screen.
     */
    private void initView() {
        monthTv = findViewById(R.id.alarm_history_month_tv);
        dayLayout = findViewById(R.id.alarm_history_day_layout);
        for (int i = 1; i <= currentDay; i++) {
            View dayView = inflater.inflate(R.layout.simple_list_item, dayLayout, false);
            TextView day = dayView.findViewById(R.id.text1);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            day.setWidth(width / 7);
            day.setText(i + "");
            dayLayout.addView(dayView);
        }
        alarmLv = findViewById(R.id.alarm_history_lv);
        iconBack = findViewById(R.id.icon_calendar_back);
        iconNext = findViewById(R.id.icon_calendar_next);
    }

    private void initData() {
        monthTv.setText(getMonthText(currentMonth));
        // The label was just set from the same resource, so the comparison holds and the first
        // branch runs: the back arrow is shown and the next arrow hidden.
        if (monthTv.getText().toString().equals(getResources().getString(getMonthText(currentMonth)))) {
            iconBack.setVisibility(View.VISIBLE);
            iconNext.setVisibility(View.GONE);
        } else {
            iconBack.setVisibility(View.GONE);
            iconNext.setVisibility(View.VISIBLE);
        }
        // Next returns to the current month: it restores the label, swaps the arrows and rebuilds
        // the strip with days 1 to today only.
        iconNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthTv.setText(getMonthText(currentMonth));
                iconBack.setVisibility(View.VISIBLE);
                iconNext.setVisibility(View.GONE);
                dayLayout.removeAllViews();
                for (int i = 1; i <= currentDay; i++) {
                    View dayView = inflater.inflate(R.layout.simple_list_item, dayLayout, false);
                    TextView day = dayView.findViewById(R.id.text1);
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    day.setWidth(width / 7);
                    day.setText(i + "");
                    dayLayout.addView(dayView);
                }
            }
        });
        // Back shows the previous month: it swaps the arrows and rebuilds the strip with all
        // backDay days.
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the month before January is December
                monthTv.setText(getMonthText(currentMonth == 1 ? 12 : currentMonth - 1));
                iconBack.setVisibility(View.GONE);
                iconNext.setVisibility(View.VISIBLE);
                dayLayout.removeAllViews();
                for (int i = 1; i <= backDay; i++) {
                    View dayView = inflater.inflate(R.layout.simple_list_item, dayLayout, false);
                    TextView day = dayView.findViewById(R.id.text1);
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    day.setWidth(width / 7);
                    day.setText(i + "");
                    dayLayout.addView(dayView);
                }
            }
        });
        // Each row shows the record's time, length and action. Play opens PLVideoViewActivity with
        // no extras. Share opens a dialog whose download button starts a transfer of this record.
        adapter = new QuickAdapter<HistoryAlarmBean>(this, R.layout.item_alarm_histroy, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, HistoryAlarmBean item) {
                helper.setText(R.id.history_date_tv, item.getAlarmTime())
                        .setText(R.id.history_video_length_tv, item.getVideoLength())
                        .setText(R.id.history_action_tv, item.getAction())
                        .setOnClickListener(R.id.history_alarm_play, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(AlarmHistoryActivity.this, PLVideoViewActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setOnClickListener(R.id.history_share_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View shareView = View.inflate(AlarmHistoryActivity.this, R.layout.dialog_alarm_share, null);
                                shareView.findViewById(R.id.history_alarm_collection).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                shareView.findViewById(R.id.history_alarm_share).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                shareView.findViewById(R.id.history_alarm_sharing).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                shareView.findViewById(R.id.history_alarm_download).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The record's action string is used both as the file name
                                        // requested from the device and as the local file name.
                                        mp4FileName = item.getAction();
                                        // The path is the external storage root, then STORAGE_NAME
                                        // (the app name set at startup), then Playback.
                                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                                + ConstantInfo.STORAGE_NAME + "/Playback/", mp4FileName);
                                        // Order matters: the folders are created, any earlier copy
                                        // is deleted and the counter is reset before the request,
                                        // because storeByteToFile appends to whatever is already
                                        // in the file.
                                        file.getParentFile().mkdirs();
                                        file.delete();
                                        recv_len = 0;
                                        netapi.DownloadFile(device.getCameraHandle(), mp4FileName);
                                    }
                                });
                                shareView.findViewById(R.id.history_alarm_delete).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                DialogUtils.getInstance().showDialog(AlarmHistoryActivity.this, shareView, -1, -1, 0, null);
                            }
                        });
            }
        };
        alarmLv.setAdapter(adapter);
    }

    /**
     * Maps 1 to 12 onto month-name string resources. Both 1 and any value outside 2 to 12 give
     * January.
     */
    private int getMonthText(int currentMonth) {
        int month = R.string.january;
        switch (currentMonth) {
            case 2:
                month = R.string.feberary;
                break;
            case 3:
                month = R.string.march;
                break;
            case 4:
                month = R.string.april;
                break;
            case 5:
                month = R.string.may;
                break;
            case 6:
                month = R.string.june;
                break;
            case 7:
                month = R.string.july;
                break;
            case 8:
                month = R.string.august;
                break;
            case 9:
                month = R.string.sectemper;
                break;
            case 10:
                month = R.string.october;
                break;
            case 11:
                month = R.string.novenber;
                break;
            case 12:
                month = R.string.december;
                break;
            default:
                break;
        }
        return month;
    }

    /**
     * 根据年 月 获取对应的月份 天数
     */
    public static int getDaysByYearMonth(int year, int month) {

        // Takes a 1-based month. Setting day 1 and then rolling DATE back by one wraps to the last
        // day of the same month, because roll never changes the month. For month 2 of a leap year,
        // day 1 rolls back to 29.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        return calendar.get(Calendar.DATE);
    }
}
