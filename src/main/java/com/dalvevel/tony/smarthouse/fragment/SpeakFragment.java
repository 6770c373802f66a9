/*
 * A fragment hosted by P2PVideoActivity that drives a call screen's hang-up button, a transmitter
 * button and a voice button. The transmitter button toggles talk, or toggles recording when
 * Utils.isXingweilai returns true; the voice button toggles audio. Each toggle calls into the
 * activity, flips a local flag, styles the button (selected with white text, or unselected with
 * note_color text), and, when the row exists, writes the flag to the CameraDevice for
 * P2PVideoActivity.deviceId through DBManager. A toggle within 2000 ms of the previous toggle of
 * the same kind is refused with a toast. When the activity calls updateSpeakFg, a pooled runnable
 * reads the device row off the main thread and restores button state on the UI thread.
 */
package com.dalvevel.tony.smarthouse.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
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
import com.dalvevel.tony.smarthouse.util.DialogUtils;
import com.dalvevel.tony.smarthouse.util.LogFile;
import com.dalvevel.tony.smarthouse.util.LogUtil;
import com.dalvevel.tony.smarthouse.util.Utils;

/**
 * Status callbacks come from the host activity, which must be a P2PVideoActivity because onAttach
 * casts the context to that type.
 */
public class SpeakFragment extends Fragment implements IStatusListener {

    private View view;

    /**
     * Time in milliseconds of the last accepted voice toggle; 0 means no toggle yet, so the first
     * tap is never debounced.
     */
    private long audioTime = 0;
    /**
     * Time of the last accepted talk toggle, shared by start and stop, so stopping within 2000 ms
     * of starting is refused too.
     */
    private long talkTime = 0;
    private TextView hangUpTv;
    private TextView transmitterTv;
    private TextView clearVoiceTv;
    /**
     * Holds the row last read by the status runnable; the click handlers query their own copy
     * instead.
     */
    private CameraDevice cameraDevice;
    private P2PVideoActivity activity;
    private boolean openSound = false;
    /**
     * True while audio has been started through the voice button; it mirrors that button's
     * selected state.
     */
    private boolean clearVoice;
    /**
     * True while talking, or while recording in isXingweilai mode once the status runnable has
     * copied the row's recording flag into it.
     */
    private boolean transimitter;
    /**
     * Static, so its value is shared by every instance and outlives any one fragment; onAttach and
     * onCreateView reset it to false.
     */
    private static boolean record;
    /**
     * Time of the last accepted record start or stop; it debounces both directions, like talkTime.
     */
    private long recordTime = 0;
    /**
     * Stays false until the host calls setConnect(true); transmitter taps do nothing until then.
     */
    private boolean connect = false;
    private boolean videoStream = false;
    /**
     * Set only in isXingweilai mode, where it is the same view as transmitterTv; only the
     * recording branch, which runs in that mode, uses it.
     */
    private TextView recordTv;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other host.
        activity = (P2PVideoActivity) context;
        // The toggles start idle on every attach, so earlier talk or recording state is not
        // carried over.
        transimitter = false;
        clearVoice = false;
        record = false;
        recordTime = 0;
        talkTime = 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("SpeakFragment onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and reused when the view is recreated, which is why
        // onDestroyView detaches it from its old parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_speak, container, false);
        }
        transimitter = false;
        clearVoice = false;
        record = false;
        recordTime = 0;
        talkTime = 0;
        LogUtil.e("SpeakFragment onCreateView");
        // Paired with unRegStatusListener in onDestroyView, so status callbacks arrive only while
        // these views exist.
        activity.regStatusListener(this);
        hangUpTv = view.findViewById(R.id.hang_up_tv);
        hangUpTv.setSelected(true);
        hangUpTv.setTextColor(getResources().getColor(R.color.colorWhite));
        transmitterTv = view.findViewById(R.id.transmitter_tv);
        clearVoiceTv = view.findViewById(R.id.clear_voice_tv);

        // In isXingweilai mode the transmitter button is repurposed as a record button; setBounds
        // is required because setCompoundDrawables draws nothing for a drawable with empty bounds.
        if (Utils.isXingweilai(getActivity())) {
            Drawable drawable = getResources().getDrawable(R.drawable.selector_recording);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            transmitterTv.setCompoundDrawables(null, drawable, null, null);
            transmitterTv.setText(R.string.picture_recording);
            recordTv = transmitterTv;
        }

        hangUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hanging up reuses the activity's back-key handling, passing a null KeyEvent.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        transmitterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("zg aaaaaaaa: " + activity.getIsDeviceConnected());
                LogFile.writeLog("zg aaaaaaaa: " + activity.getIsDeviceConnected() + ", connect: " + connect);
                // The device row is read on every tap, even one that the connect check then
                // ignores.
                DBManager dbManager = DBManager.getInstance(activity);
                final CameraDevice device = dbManager.queryDevice(P2PVideoActivity.deviceId);
                if (!connect) {
                    return;
                }
                if (Utils.isXingweilai(getActivity())) {
                    if (!record) {
                        System.out.println("recordTime: " + recordTime + ", System.currentTimeMillis(): " + System.currentTimeMillis() + ",  :" + (System.currentTimeMillis() - recordTime));
                        LogFile.writeLog("recordTime: " + recordTime + ", System.currentTimeMillis(): " + System.currentTimeMillis() + ",  :" + (System.currentTimeMillis() - recordTime));
                        // Example: with recordTime 10000, a tap at 11500 gives 1500 < 2000 and
                        // only shows the toast; a tap at 12000 gives 2000, which is not below
                        // 2000, so it toggles.
                        if (recordTime != 0 && System.currentTimeMillis() - recordTime < 2000) {
                            Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                            System.out.println("zg  11111111111111");
                        } else {
                            // A null tag means a manual tap, which shows the start tip;
                            // transmitterClick sets the tag to suppress it. The dialog callback is
                            // empty, so recording starts at once either way.
                            if (transmitterTv.getTag() == null) {
                                DialogUtils.getInstance().showDialog(getActivity(), getActivity().getString(R.string.Record_start_tip), new DialogUtils.DialogCallback() {
                                    @Override
                                    public void exectEvent() {

                                    }
                                });
                            }
                            // Clearing the tag makes the next manual tap show the tip again.
                            transmitterTv.setTag(null);
                            // Stamped before recording starts, so a second tap within 2000 ms
                            // cannot stop it.
                            recordTime = System.currentTimeMillis();
                            // Starts recording both on the device and in the activity; the stop
                            // branch calls stopDeviceRecord before stopRecord.
                            activity.startDeviceRecord();
                            activity.startRecord();
                            recordTv.setSelected(true);
                            recordTv.setTextColor(getResources().getColor(R.color.colorWhite));
                            record = true;
                            if (device != null) {
                                device.setIsRecording(true);
                                DBManager.getInstance(activity).updateDevice(device);
                            }
                        }
                    } else {
                        if (recordTime != 0 && System.currentTimeMillis() - recordTime < 2000) {
                            Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                            System.out.println("zg  2222222222222222");
                        } else {
                            // The stop tip is shown on every accepted stop; unlike the start tip,
                            // no tag is checked.
                            DialogUtils.getInstance().showDialog(getActivity(), getActivity().getString(R.string.Record_stop_tip), new DialogUtils.DialogCallback() {
                                @Override
                                public void exectEvent() {

                                }
                            });
                            recordTime = System.currentTimeMillis();
                            activity.stopDeviceRecord();
                            recordTv.setSelected(false);
                            recordTv.setTextColor(getResources().getColor(R.color.note_color));
                            activity.stopRecord();
                            record = false;
                            if (device != null) {
                                device.setIsRecording(false);
                                DBManager.getInstance(activity).updateDevice(device);
                            }
                        }
                    }
                } else {
                    LogFile.writeLog("transimitter 111:" + transimitter);
                    if (!transimitter) {
                        if (talkTime != 0 && System.currentTimeMillis() - talkTime < 2000) {
                            Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                            System.out.println("zg  33333333333");
                        } else {
                            // The runtime audio permission check only runs on API 23 and above;
                            // older versions grant it at install time.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断手机系统版本号
                                if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // Returns without starting talk and without setting
                                    // talkTime, so the next tap is not debounced. 10005 is the
                                    // request code for this permission.
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 10005);
                                    return;
                                }
                            }
                            // Stamped only after the permission check passes, so the permission
                            // request does not start the debounce window.
                            talkTime = System.currentTimeMillis();
                            transmitterTv.setSelected(true);
                            transmitterTv.setTextColor(getResources().getColor(R.color.colorWhite));
                            activity.startTalk();
                            transimitter = true;
                            if (device != null) {
                                device.setStartTalk(true);
                                DBManager.getInstance(activity).updateDevice(device);
                            }
                        }
                    } else {
                        LogFile.writeLog("transimitter 222:" + transimitter);
                        if (talkTime != 0 && System.currentTimeMillis() - talkTime < 2000) {
                            Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                            System.out.println("zg  44444444444");
                        } else {
                            talkTime = System.currentTimeMillis();
                            transmitterTv.setSelected(false);
                            transmitterTv.setTextColor(getResources().getColor(R.color.note_color));
                            // Stops talk in the activity before the flag and the row are cleared.
                            activity.stopTalk();
                            transimitter = false;
                            if (device != null) {
                                device.setStartTalk(false);
                                DBManager.getInstance(activity).updateDevice(device);
                            }
                        }
                    }
                }
            }
        });

        clearVoiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBManager dbManager = DBManager.getInstance(activity);
                final CameraDevice device = dbManager.queryDevice(P2PVideoActivity.deviceId);
                // The voice button is gated on the activity's connection state, not on the connect
                // field used by the transmitter button.
                if (!activity.getIsDeviceConnected()) {
                    return;
                }
                // A tap while audio is on stops it, and a tap while it is off starts it; both
                // directions share audioTime.
                if (clearVoice) {
                    if (audioTime != 0 && System.currentTimeMillis() - audioTime < 2000) {
                        Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                        System.out.println("zg  5555555555555555");
                    } else {
                        // audioTime is not reset on attach or on view creation, unlike the other
                        // two timestamps.
                        audioTime = System.currentTimeMillis();
                        clearVoiceTv.setSelected(false);
                        clearVoiceTv.setTextColor(getResources().getColor(R.color.note_color));
                        activity.stopAudio();
                        clearVoice = false;
                        if (device != null) {
                            device.setHasVoice(false);
                            DBManager.getInstance(activity).updateDevice(device);
                        }
                    }
                } else {
                    if (audioTime != 0 && System.currentTimeMillis() - audioTime < 2000) {
                        Toast.makeText(activity, R.string.please_no_click_frequently, Toast.LENGTH_LONG).show();
                        System.out.println("zg  6666666666666666");
                    } else {
                        audioTime = System.currentTimeMillis();
                        clearVoiceTv.setSelected(true);
                        clearVoiceTv.setTextColor(getResources().getColor(R.color.colorWhite));
                        activity.startAudio();
                        clearVoice = true;
                        if (device != null) {
                            device.setHasVoice(true);
                            DBManager.getInstance(activity).updateDevice(device);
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
        // Every resume resets the transmitter and voice buttons and their flags to off without
        // calling stopTalk or stopAudio or writing the row; record and the recording styling are
        // left as they are.
        transmitterTv.setSelected(false);
        transmitterTv.setTextColor(getResources().getColor(R.color.note_color));
        transimitter = false;
        clearVoiceTv.setSelected(false);
        clearVoiceTv.setTextColor(getResources().getColor(R.color.note_color));
        clearVoice = false;
        LogUtil.e("SpeakFragment onResume");
        // Clears the flag that openSound set.
        if (openSound) {
            openSound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.e("SpeakFragment onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters first so no status callback arrives during teardown, then detaches the
        // cached view so the next onCreateView can add it to a new container, and asks the pool to
        // drop a queued status runnable.
        activity.unRegStatusListener(this);
        ((ViewGroup)view.getParent()).removeView(view);
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
    }

    /**
     * Submits the shared runnable to the normal thread pool, so the database read happens off the
     * main thread.
     */
    private void getStatus() {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
    }


    @Override
    public void updateRecordFg() {

    }

    /**
     * The only status callback that does anything here; the record and function callbacks are
     * empty.
     */
    @Override
    public void updateSpeakFg() {
        getStatus();
    }

    @Override
    public void updateFuncFg() {

    }

    /**
     * Reads the device row on a pool thread and copies its flags into the fields; if the row is
     * missing, the flags keep their current values. It then styles both buttons to match on the UI
     * thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DBManager dbManager = DBManager.getInstance(activity);
            cameraDevice = dbManager.queryDevice(P2PVideoActivity.deviceId);
            LogUtil.e(P2PVideoActivity.deviceId + ", SpeakFragment" + transimitter + ",transimitter = ," + "clearVoice = " + clearVoice);
            if (cameraDevice != null) {
                if(Utils.isXingweilai(activity)) {
                    // In isXingweilai mode the transmitter button shows recording, so its flag and
                    // the static record flag both take the row's recording state.
                    transimitter = cameraDevice.getIsRecording();
                    record = transimitter;
                } else {
                    transimitter = cameraDevice.getStartTalk();
                }
                clearVoice = cameraDevice.getHasVoice();
            }
            LogUtil.e("SpeakFragment" + transimitter + ",transimitter = ," + "clearVoice = " + clearVoice);
            // View changes must run on the main thread, so styling is posted through the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (transimitter) {
                        transmitterTv.setSelected(true);
                        transmitterTv.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                        // Writes back the value just tested, so the flag is unchanged.
                        transimitter = true;
                    } else {
                        transmitterTv.setSelected(false);
                        transmitterTv.setTextColor(activity.getResources().getColor(R.color.note_color));
                        transimitter = false;
                    }
                    if (clearVoice) {
                        clearVoiceTv.setSelected(true);
                        clearVoiceTv.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                    } else {
                        clearVoiceTv.setSelected(false);
                        clearVoiceTv.setTextColor(activity.getResources().getColor(R.color.note_color));
                    }
                }
            });
        }
    };

    /**
     * Lets the host start recording programmatically: forcing record to false sends the click into
     * the start branch, and the empty-string tag suppresses the start tip. The click is still
     * subject to the connect check and the 2000 ms debounce; outside isXingweilai mode it toggles
     * talk instead.
     */
    public void transmitterClick() {
        record = false;
        transmitterTv.setTag("");
        transmitterTv.callOnClick();
    }
    /**
     * Sets only the flag; the button styling is unchanged until the next status refresh or tap.
     */
    public void setTalkeStatus(boolean isTalk){
        transimitter=isTalk;
    }

    /**
     * Simulates a voice-button tap, so it stops audio if audio is already on, and it is still
     * subject to the connection check and the debounce.
     */
    public void openSound() {
        openSound = true;
        clearVoiceTv.callOnClick();
    }

    /**
     * Gates the transmitter button; the host sets it as the device connection changes.
     */
    public void setConnect(boolean connect) {
        this.connect = connect;
    }
    public void setVideoStream(boolean videoStream) {
        this.videoStream = videoStream;
    }
}
