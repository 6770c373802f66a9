/*
 * Fragment holding the camera player's control buttons: record (a talk button instead when
 * Utils.isXingweilai holds), snapshot and night vision. Each click delegates the real work to the
 * hosting P2PVideoActivity through startRecord/stopRecord, startTalk/stopTalk,
 * startIrCut/stopIrCut or catchPicStoreSd. Each toggle also writes the new state into the
 * CameraDevice row for P2PVideoActivity.deviceId. Toggle state lives in static flags, and each
 * toggle button accepts at most one change per 2000 ms. When the activity calls updateRecordFg, a
 * pool task reads the stored device back and repaints the buttons on the UI thread.
 */
package com.dalvevel.tony.smarthouse.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevel.tony.smarthouse.R;
import com.dalvevel.tony.smarthouse.activity.player.P2PVideoActivity;
import com.dalvevel.tony.smarthouse.db.DBManager;
import com.dalvevel.tony.smarthouse.db.bean.CameraDevice;
import com.dalvevel.tony.smarthouse.manager.ThreadPoolProxyFactory;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.ToastUtils;
import com.dalvevel.tony.smarthouse.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Registered with the activity as an IStatusListener from onCreateView until onDestroyView; of the
 * three callbacks only updateRecordFg does any work.
 */
public class RecordFragment extends Fragment implements IStatusListener {
    private TextView recordTv;
    private TextView captureTv;
    private TextView nightSeeTv;
    /**
     * Inflated once and kept after the view is destroyed, so onCreateView reuses it and
     * onDestroyView has to detach it from its parent.
     */
    private View view;
    /**
     * Written by the status task on a pool thread; the click handlers query their own local copy
     * instead.
     */
    private CameraDevice cameraDevice;
    /**
     * record, openIr and transimitter are static, so they belong to the class rather than one
     * fragment instance, and a recreated fragment starts with the values the last one left unless
     * onCreate or onResume resets them.
     */
    private static boolean record = false;
    private static boolean openIr = false;
    private static boolean transimitter = false;
    private TextView transmitterTv;
    private String filename;
    /**
     * Set in onAttach; every button action goes through this activity.
     */
    private P2PVideoActivity activity;
    private String filename1;
    /**
     * Time in ms of the last accepted toggle for each button; 0 means no toggle yet, which always
     * passes the 2000 ms check.
     */
    private long nightSeeTime = 0;
    private long recordTime = 0;
    private long talkTime = 0;
    /**
     * Changed only through setConnect; gates just the record/talk button, while capture and night
     * vision ask the activity for its connection state.
     */
    private boolean connect = false;
    private boolean videoStream = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a P2PVideoActivity makes this cast throw ClassCastException.
        activity = (P2PVideoActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the talk flag is cleared on creation; record and openIr are cleared in onResume
        // instead.
        transimitter = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the first inflated view, so the lookups, styling and listeners below are reapplied
        // to that same view on each call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_record, container, false);
        }
        // Registered on every onCreateView and removed in onDestroyView, which keeps registrations
        // balanced across view recreation.
        activity.regStatusListener(this);
        recordTv = view.findViewById(R.id.pic_record_tv);
        captureTv = view.findViewById(R.id.capture_tv);
        nightSeeTv = view.findViewById(R.id.night_see_tv);
        // In this mode the record button becomes the talk button: same TextView, new icon and
        // text, aliased as transmitterTv. It and the night-vision button are then hidden, so only
        // capture stays visible.
        if (Utils.isXingweilai(getActivity())) {
            Drawable drawable = getResources().getDrawable(R.drawable.selector_transmitter);
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // set here.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            recordTv.setCompoundDrawables(null, drawable, null, null);
            recordTv.setText(R.string.transmitter);
            transmitterTv = recordTv;
            recordTv.setVisibility(View.GONE);
            nightSeeTv.setVisibility(View.GONE);
        }
        recordTv.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // Read fresh from the database on each tap so the flag written below lands on the
                // current row.
                CameraDevice cameraDevice = DBManager.getInstance(activity).queryDevice(P2PVideoActivity.deviceId);
                // Until setConnect(true) has been called, taps do nothing and show no toast.
                if (connect) {
                    // The mode decides what this tap toggles: talk through startTalk/stopTalk and
                    // the stored StartTalk flag, or recording through startRecord/stopRecord and
                    // IsRecording.
                    if (Utils.isXingweilai(getActivity())) {
                        if (!transimitter) {
                            // Start and stop share talkTime, so a toggle within 2000 ms of the
                            // last one is refused. Example: talk starts at t=10000 ms and a stop
                            // tap at t=11500 gives 1500 < 2000, so a toast shows and talk keeps
                            // running.
                            if (talkTime == 0 || System.currentTimeMillis() - talkTime >= 2000) {
                                // On API 23+ without RECORD_AUDIO this tap only requests the
                                // permission. talkTime stays unchanged, so once the permission
                                // is granted the next tap is not throttled.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                        && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 10005);
                                } else {
                                    talkTime = System.currentTimeMillis();
                                    transmitterTv.setSelected(true);
                                    transmitterTv.setTextColor(getResources().getColor(R.color.colorWhite));
                                    activity.startTalk();
                                    transimitter = true;
                                    if (cameraDevice != null) {
                                        cameraDevice.setStartTalk(true);
                                        DBManager.getInstance(activity).updateDevice(cameraDevice);
                                    }
                                }
                            } else {
                                Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                                System.out.println("zg  aaaaaaaaaaaaaaaaa");
                            }
                        } else {
                            if (talkTime == 0 || System.currentTimeMillis() - talkTime >= 2000) {
                                talkTime = System.currentTimeMillis();
                                transmitterTv.setSelected(false);
                                transmitterTv.setTextColor(getResources().getColor(R.color.note_color));
                                activity.stopTalk();
                                transimitter = false;
                                if (cameraDevice != null) {
                                    cameraDevice.setStartTalk(false);
                                    DBManager.getInstance(activity).updateDevice(cameraDevice);
                                }
                            } else {
                                Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                                System.out.println("zg  bbbbbbbbbbbbbbbb");
                            }
                        }
                    } else {
                        if (!record) {
                            // Same 2000 ms rule as talk, on its own clock recordTime; for example
                            // a start accepted at t=5000 ms lets a stop tap through only from
                            // t=7000 ms.
                            if (recordTime == 0 || System.currentTimeMillis() - recordTime >= 2000) {
                                recordTime = System.currentTimeMillis();
                                activity.startRecord();
                                recordTv.setSelected(true);
                                recordTv.setTextColor(getResources().getColor(R.color.colorWhite));
                                // The static record flag picks the branch on the next tap;
                                // onResume and the status task can also overwrite it.
                                record = true;
                                if (cameraDevice != null) {
                                    cameraDevice.setIsRecording(true);
                                    DBManager.getInstance(activity).updateDevice(cameraDevice);
                                }
                            } else {
                                Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                                System.out.println("zg  ccccccccccccccc");
                            }
                        } else {
                            // Stopping shares recordTime with starting, so a stop is refused until
                            // 2000 ms after the accepted start.
                            if (recordTime == 0 || System.currentTimeMillis() - recordTime >= 2000) {
                                recordTime = System.currentTimeMillis();
                                recordTv.setSelected(false);
                                recordTv.setTextColor(getResources().getColor(R.color.note_color));
                                activity.stopRecord();
                                record = false;
                                if (cameraDevice != null) {
                                    cameraDevice.setIsRecording(false);
                                    DBManager.getInstance(activity).updateDevice(cameraDevice);
                                }
                            } else {
                                Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                                System.out.println("zg  dddddddddddddddd");
                            }
                        }
                    }
                }
            }
        });
        captureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the record button, this checks the activity's own connection state rather
                // than the connect field.
                if (activity.getIsDeviceConnected()) {
                    Calendar ca = new GregorianCalendar();
                    // The pattern gives a 14-digit name running from year to second, so two
                    // captures in the same second produce the same file name.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    filename = sdf.format(ca.getTime());
                    // Path layout: <external storage>/Onecam/<timestamp>.jpg, the folder of the local pictures.
                    String filePaths = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                            "Onecam/" + filename + ".jpg";
                    // The success toast is shown right after this call without waiting for any
                    // result from the activity.
                    activity.catchPicStoreSd(filePaths, false);
                    ToastUtils.getInstance().showToast(getActivity(), R.string.catch_pic_success);
                }
            }
        });
        nightSeeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getIsDeviceConnected()) {
                    // Queried on each tap, as in the record handler, so the IR flag is stored on
                    // the current row.
                    CameraDevice cameraDevice = DBManager.getInstance(activity).queryDevice(P2PVideoActivity.deviceId);
                    if (!openIr) {
                        // nightSeeTime is the night-vision debounce clock, with the same 2000 ms
                        // rule as the other buttons.
                        if (nightSeeTime == 0 || System.currentTimeMillis() - nightSeeTime >= 2000) {
                            nightSeeTime = System.currentTimeMillis();
                            nightSeeTv.setSelected(true);
                            nightSeeTv.setTextColor(getResources().getColor(R.color.colorWhite));
                            // Button state and the static openIr flag are switched right after the
                            // activity call.
                            activity.startIrCut();
                            openIr = true;
                            if (cameraDevice != null) {
                                cameraDevice.setOpenIrCut(true);
                                DBManager.getInstance(activity).updateDevice(cameraDevice);
                            }
                        } else {
                            Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                            System.out.println("zg  eeeeeeeeeeeeeeeeeee");
                        }
                    } else {
                        if (nightSeeTime == 0 || System.currentTimeMillis() - nightSeeTime >= 2000) {
                            nightSeeTime = System.currentTimeMillis();
                            nightSeeTv.setSelected(false);
                            nightSeeTv.setTextColor(getResources().getColor(R.color.note_color));
                            activity.stopIrCut();
                            openIr = false;
                            if (cameraDevice != null) {
                                cameraDevice.setOpenIrCut(false);
                                DBManager.getInstance(activity).updateDevice(cameraDevice);
                            }
                        } else {
                            Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                            System.out.println("zg  ffffffffffffffff");
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("RecordFragment onResume");
        // Every resume turns the night-vision and record flags and buttons off without calling
        // stopIrCut or stopRecord and without touching the stored device. Talk state
        // (transimitter) is left as it is, and a later updateRecordFg repaints from the database.
        openIr = false;
        nightSeeTv.setSelected(false);
        nightSeeTv.setTextColor(getResources().getColor(R.color.note_color));
        record = false;
        recordTv.setSelected(false);
        recordTv.setTextColor(getResources().getColor(R.color.note_color));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unRegStatusListener(this);
        // The cached view is handed back by the next onCreateView, and a view can have only one
        // parent, so it must leave its current parent here or adding it again fails.
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        // Hands the status task to the pool proxy's remove, so a refresh still waiting does not
        // repaint after the view is gone.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
    }

    private void getStatus() {
        // Runs the status task on a pool thread so the database read stays off the UI thread.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            cameraDevice = DBManager.getInstance(activity).queryDevice(P2PVideoActivity.deviceId);
            // With no device row the static flags keep their current values, and the buttons are
            // still repainted from them below.
            if (cameraDevice != null) {
                // In talk mode the stored StartTalk flag drives both record and transimitter,
                // because recordTv is the talk button there.
                if (Utils.isXingweilai(activity)) {
                    record = cameraDevice.getStartTalk();
                    transimitter = record;
                } else {
                    record = cameraDevice.getIsRecording();
                }
                openIr = cameraDevice.getOpenIrCut();
            }
            // Views may only be touched on the UI thread, so the repaint is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Selected state with white text marks a function as on, and note_color marks
                    // it off, the same styling the click handlers use.
                    if (openIr) {
                        nightSeeTv.setSelected(true);
                        nightSeeTv.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                        openIr = true;
                    } else {
                        nightSeeTv.setSelected(false);
                        nightSeeTv.setTextColor(activity.getResources().getColor(R.color.note_color));
                        openIr = false;
                    }
                    if (record) {
                        recordTv.setSelected(true);
                        recordTv.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                        record = true;
                    } else {
                        recordTv.setSelected(false);
                        recordTv.setTextColor(activity.getResources().getColor(R.color.note_color));
                        record = false;
                    }
                }
            });
        }
    };

    @Override
    public void updateSpeakFg() {

    }

    @Override
    public void updateRecordFg() {
        // The activity's status callback; it starts an asynchronous refresh of the button state
        // from the database.
        getStatus();
    }

    @Override
    public void updateFuncFg() {

    }

    /**
     * Read only by the record/talk click handler, which ignores taps while this is false.
     */
    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public void setVideoStream(boolean videoStream) {
        this.videoStream = videoStream;
    }
}
