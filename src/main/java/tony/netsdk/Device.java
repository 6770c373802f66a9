/*
 * Wraps one camera session held as a native handle from netapi: creatDev creates and starts the
 * instance, and the other calls pass that handle back to netapi. Stream, talk, audio and search
 * calls therefore need a successful creatDev first; destroyDev releases the handle and resets it
 * to -1. Native callbacks land here, and the AV and event callbacks are fanned out to the shared
 * listener lists in Common while holding the lock on that list. The param, set-param and download
 * callbacks go to a second list the same way. Static fields are shared by every Device instance,
 * not kept per camera.
 */
package tony.netsdk;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.Equalizer;
import android.text.TextUtils;

import com.solvodor.api.AudioPlayer;
import com.dalvevel.tony.smarthouse.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

import tony.decode.RecordAudioRunnable;

public class Device implements NetCallback {

    public static final int AUDIO_PCM_SIZE = 320;
    public static final int AUDIO_PLAY_RATE = 8000;
    public static final int AUDIO_SAMPLE_RATE = 8000;
    public static final int STREAM_MAIN_TYPE = 0;
    public static final int STREAM_SUB_TYPE = 1;
    public static final int CAMERA_OFFLINE = 0;
    public static final int CAMERA_ONLINE = 1;
    public static final int CAMERA_ERROR = 2;
    /**
     * Static, so one flag is shared by all devices; constructing a Device with a UID clears it for
     * every instance.
     */
    private static boolean hasMap = false;
    /**
     * Static, so the talk recorder is shared across devices, and stopTalk on any Device stops
     * whichever recorder was started last.
     */
    private static RecordAudioRunnable recordAudioRunnable = null;
    private static boolean bFirst = false;
    private static boolean m_bInitAudio = false;
    private Equalizer mEqualizer;
    private String mDevUID = "";
    /**
     * Holds CAMERA_OFFLINE, CAMERA_ONLINE or CAMERA_ERROR; only destroyDev and setCameraStatus
     * change it here.
     */
    int m_status = CAMERA_OFFLINE;
    /**
     * -1 means no native instance; isCreate and destroyDev test for >= 0.
     */
    private long m_handleSession = -1;
    private AudioTrack m_AudioTrack = null;
    private AudioRecord m_AudioRecord = null;
    private AudioPlayer audioPlayer;
    private byte[] videoHead = new byte[40];
    /**
     * Preallocated at 530 * 1000 = 530000 bytes.
     */
    private byte[] video = new byte[530 * 1000];
    private boolean test = true;
    private FileOutputStream audioStream;
    private File audioFile;
    private String dir;

    public Device() {
    }

    public Device(String sUID) {
        mDevUID = sUID;
        hasMap = false;
    }

    public void setHasMap(boolean hasmap) {
        hasMap = hasmap;
    }

    public boolean getHasMap() {
        return hasMap;
    }

    public void setRecord(boolean isRecord) {
        synchronized (this) {
        }
    }

    public boolean getRecord() {
        return false;
    }

    public void setData(String sUID) {
        mDevUID = sUID;
    }

    public String getDeviceUid() {
        return mDevUID;
    }

    // byte[] transform
    public static final byte[] intToByteArray_Little(int value) {
        // Least significant byte first: 258 (0x102) becomes {0x02, 0x01, 0x00, 0x00}.
        return new byte[]{
                (byte) value,
                (byte) (value >>> 8),
                (byte) (value >>> 16),
                (byte) (value >>> 24)};
    }

    /**
     * 搜索设备，失败返回-1
     */
    public int searchDevice() {
        int result = 0;
        // Search must be initialised and the callback set before SearchDevice, or results would
        // have no receiver.
        netapi.SearchDeviceInit();
        netapi.SetSearchCallBack(this);
        result = netapi.SearchDevice();
        // Teardown happens here only on failure; on success SearchDeviceUninit is left to
        // CallBack_SearchDevice after the results are delivered.
        if (result == netapi.SDK_ERR_FAILURE) {
            netapi.SearchDeviceUninit();
        }
        return result;
    }

    public void CallBack_SearchDevice(byte[] data, int terminal_count) {
        // The parsed struct is used only for the log line; listeners receive the raw bytes and
        // count.
        NetStruct.sdk_search_info_t ssi = new NetStruct.sdk_search_info_t(data);
        LogUtil.e("zg uid: " + new String(ssi.uid) + ", sub_id: " + new String(ssi.sub_uid) + ", device_type: " + ssi.device_type);
        synchronized (Common.m_listener) {
            try {
                // The try wraps the whole loop, so an exception from one listener ends delivery
                // for the listeners after it.
                for (int i = 0; i < Common.m_listener.size(); i++) {
                    IAVListener curListener = Common.m_listener.get(i);
                    curListener.SearchDevice(data, terminal_count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Ends the search session opened in searchDevice, so one search yields one delivery.
        netapi.SearchDeviceUninit();
    }


    @Override
    public void callBackAudioData(long UserId, byte[] pcmData, int size) {
        // Locking the shared list keeps register and unregister calls from changing it during the
        // loop.
        synchronized (Common.m_listener) {
            try {
                for (int i = 0; i < Common.m_listener.size(); i++) {
                    IAVListener curListener = Common.m_listener.get(i);
                    curListener.AudioDataCB(UserId, pcmData, size);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public int getCameraStatus() {
        LogUtil.e(this, "getCameraStatus  m_status = " + m_status);
        return m_status;
    }

    public void setCameraStatus(int status) {
        LogUtil.e(this, "setCameraSatus status = " + status);
        m_status = status;
    }

    public void regAVListener(IAVListener listener) {
        synchronized (Common.m_listener) {
            try {
                // contains uses equals, so a listener equal to one already registered is not added
                // twice; null is ignored.
                if (listener != null
                        && !Common.m_listener.contains(listener)) {
                    LogUtil.e("regAvListener add listener" + listener);
                    Common.m_listener.add(listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unregAVListener(IAVListener listener) {
        synchronized (Common.m_listener) {
            try {
                if (listener == null || Common.m_listener.isEmpty())
                    return;
                for (int i = 0; i < Common.m_listener.size(); i++) {
                    // Matches by identity (==), not equals, and removes only the first match.
                    if (Common.m_listener.get(i) == listener) {
                        LogUtil.e("unregAVListener remove = " + listener);
                        Common.m_listener.remove(i);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void CallBack_Event(long UserId, long eventType) {
        synchronized (Common.m_listener) {
            if (Common.m_listener == null || Common.m_listener.size() == 0)
                return;
            LogUtil.e("mlistener = " + Common.m_listener.hashCode() + Common.m_listener.size() + Common.m_listener);
            try {
                for (int i = 0; i < Common.m_listener.size(); i++) {
                    IAVListener curListener = Common.m_listener.get(i);
                    LogUtil.e("curListener = " + (curListener == null));
                    curListener.CallBack_Event(UserId, eventType);
                }
            } catch (Exception e) {
                // Only the cause and message are logged; remaining listeners are skipped for this
                // event.
                LogUtil.e("e = " + e.getCause() + "," + e.getMessage());
            }
        }
    }

    public boolean isCreate() {
        return m_handleSession >= 0;
    }

    public long getCameraHandle() {
        LogUtil.e(this, "m_handleSession ================ " + m_handleSession);
        return m_handleSession;
    }


    //creat,start,set callback
    public long creatDev(String password) {
        long nRet = 0;
        LogUtil.e("currentMills createDev= " + System.currentTimeMillis() + m_handleSession + ",uid = " + mDevUID);
        // An empty UID returns -5000 without touching any existing session.
        if (TextUtils.isEmpty(mDevUID)) {
            return -5000;
        } else {

            // An earlier session is destroyed first so a repeated creatDev does not leave the old
            // handle alive.
            if (m_handleSession >= 0) {
                LogUtil.e("m_handlession = " + m_handleSession);
                netapi.DestroyInstance(m_handleSession);
                m_handleSession = -1;
            }
            //创建实例,失败返回-1
            m_handleSession = netapi.CreateInstance("admin", password, null, 0, mDevUID, 1);
            // On -1 the library is shut down, re-initialised with a fixed string and the create is
            // retried once, only when InitLib returns 0.
            if (m_handleSession == -1) {
                LogUtil.e("UnInitLib and InitLib!!!! unknow");
                netapi.UnInitLib();
                int ret = netapi.InitLib("EEGDFHBAKJINGIJEFOHLFGEBGJNOHNNDHDFNBCDNAHJFLJKNDMAIDOPOGDKNILLABINOKIDKPGNJBKCKIC");
                if (ret == 0)
                    m_handleSession = netapi.CreateInstance("admin", password, null, 0,
                            mDevUID, 1);
            }
            LogUtil.e("createInstance m_handleSession = " + m_handleSession);
            // Start runs on whatever handle the create steps left.
            int nRet2 = netapi.Start(m_handleSession);
            // A negative start destroys the instance, resets the handle and returns that error
            // code; otherwise the result stays 0.
            if (nRet2 < 0) {
                netapi.DestroyInstance(m_handleSession);
                m_handleSession = -1;
                LogUtil.e(this, "destroyInstance");
                nRet = nRet2;
            } else {
                // Callbacks are registered only after a successful start.
                netapi.SetCallBack(this);
                LogUtil.e("setCallback");
            }
        }
        return nRet;
    }

    /**
     * 销毁会话，并删除设备管理
     */
    public void destroyDev() {
        m_status = CAMERA_OFFLINE;
        if (m_AudioRecord != null) {
        }
        // Resetting to -1 means a second call skips DestroyInstance.
        if (m_handleSession >= 0) {
            netapi.DestroyInstance(m_handleSession);
            m_handleSession = -1;
            LogUtil.e("mHandlerSession = " + m_handleSession);
        }

    }

    /**
     * 获取实时视频数据
     *
     * @param type：type0,1
     */
    public int startVideo(int type) {
        int nRet = 0;
        // Any type other than 0 or 1 returns -1 without calling netapi.
        if (type != STREAM_MAIN_TYPE
                && type != STREAM_SUB_TYPE)
            return -1;
        LogUtil.e("startVideo test m_handleSession = " + m_handleSession);
        if (type == STREAM_MAIN_TYPE) {
            // The two trailing flags select the stream: main sends (1, 0), sub sends (0, 1).
            nRet = netapi.StartStream(m_handleSession, 1, 0);
        } else {
            nRet = netapi.StartStream(m_handleSession, 0, 1);
        }
        return nRet;
    }

    /**
     * 停止传送实时视频流
     */
    public int stopVideo() {
        // Uses the current handle as is, including -1 when no session exists.
        return netapi.StopStream(m_handleSession);
    }


    public void CallBack_YuvData(byte[] yuvData, int width, int height) {
    }

    public void CallBack_VideoData(long UserId, byte[] h264Data, int h264Type, int iSize) {
        LogUtil.e("CallBack_VideoData video!");

        synchronized (Common.m_listener) {

            try {
                for (int i = 0; i < Common.m_listener.size(); i++) {
                    IAVListener curListener = Common.m_listener.get(i);
                    // Only the id and the whole array are passed on; h264Type and iSize are not
                    // forwarded, so listeners must not rely on the array length.
                    curListener.VideoDataCB(UserId, h264Data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // param listeners
    public void regParamListener(ParamListener listener) {
        synchronized (Common.m_paramlistener) {
            if (listener != null
                    && !Common.m_paramlistener.contains(listener)) {
                // Appended at the end, so notifications follow registration order.
                Common.m_paramlistener.addLast(listener);
            }
        }
    }

    public void unregParamListener(ParamListener listener) {
        synchronized (Common.m_paramlistener) {
            if (listener == null || Common.m_paramlistener.isEmpty())
                return;
            for (int i = 0; i < Common.m_paramlistener.size(); i++) {
                // Identity match; only the first occurrence is removed.
                if (Common.m_paramlistener.get(i) == listener) {
                    Common.m_paramlistener.remove(i);
                    return;
                }
            }
        }
    }

    public void CallBack_GetParam(long handle, int msgtype, int subId, byte[] param, int size, int result) {
        try {
            // The try encloses the lock here, so an exception from a listener still ends the loop
            // early.
            synchronized (Common.m_paramlistener) {
                for (int i = 0; i < Common.m_paramlistener.size(); i++) {
                    ParamListener curListener = Common.m_paramlistener.get(i);
                    curListener.getParamCB(handle, msgtype, subId, param, size, result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void CallBack_SetParam(long handle, int msgtype, int subId, int result) {
        LogUtil.e("CallBack_SetParam <><><><>!!!!!Msgtype:" + msgtype);
        System.out.println("CallBack_SetParam <><><><>!!!!!result:" + result);
        synchronized (Common.m_paramlistener) {
            try {
                for (int i = 0; i < Common.m_paramlistener.size(); i++) {
                    ParamListener curListener = Common.m_paramlistener.get(i);
                    curListener.setParamCB(handle, msgtype, subId, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void CallBack_SetParam(int msgtype, byte[] param, int size, int enResult) {
        LogUtil.d("CallBack_SetParam <><><><>!!!!!Msgtype:" + msgtype);
        LogUtil.d("CallBack_SetParam <><><><>!!!!!size:" + size);
        // Only the listed message types print the success or failure text; other types are
        // ignored, and no listener is notified by this overload.
        switch (msgtype) {
            case NetStruct.SDK_CMD_NOTIFY:
            case NetStruct.SDK_CMD_DEVICE_INFO:
            case NetStruct.SDK_CMD_STATUS:
            case NetStruct.SDK_CMD_PARAM_DEFAULT:
            case NetStruct.SDK_CMD_UPGRAD:
            case NetStruct.SDK_CMD_LOG:
            case NetStruct.SDK_CMD_SNAP:
            case NetStruct.SDK_CMD_WIFI_SEARCH:
            case NetStruct.SDK_CMD_BROADCAST:
            case NetStruct.SDK_PARAM_USER_MODIFY:
                if (enResult == 0) {
                    System.out.println("修改密码成功！！！");
                } else {
                    System.out.println("修改密码失败！！！");
                }
                break;
            default:
                break;
        }

    }

    public void startTalk() {
        // The session talk channel is opened before local capture starts; its return value is only
        // logged.
        int ret = netapi.StartTalk(m_handleSession);
        if (audioPlayer != null && !audioPlayer.isAudioRecord()) {
            audioPlayer.resumeAudioRecord();
            LogUtil.e("isAudioRecord resumeAudioRecord");
        }
        LogUtil.e("add ThreadPool execute");
        // Each call makes a new recorder bound to the current handle, with sound size 1.
        recordAudioRunnable = new RecordAudioRunnable();
        recordAudioRunnable.setDevicehandle(m_handleSession);
        recordAudioRunnable.setSoundSize(1);
        recordAudioRunnable.start();
        LogUtil.e("netapi.StartTalk ret: " + ret);
    }

    /**
     * Same steps as startTalk(), with the sound size supplied by the caller.
     */
    public void startTalk(int soundSize) {
        int ret = netapi.StartTalk(m_handleSession);
        if (audioPlayer != null && !audioPlayer.isAudioRecord()) {
            audioPlayer.resumeAudioRecord();
            LogUtil.e("isAudioRecord resumeAudioRecord");
        }
        LogUtil.e("add ThreadPool execute");
        // 启动录音线程
        recordAudioRunnable = new RecordAudioRunnable();
        recordAudioRunnable.setDevicehandle(m_handleSession);
        recordAudioRunnable.setSoundSize(soundSize);
        recordAudioRunnable.start();

        LogUtil.e("netapi.StartTalk ret: " + ret);
    }

    /**
     * 停止对讲
     *
     * @brief 关闭录音
     */
    public void stopTalk() {
        // Local capture stops before the native talk channel is closed.
        if (audioPlayer != null && audioPlayer.isAudioRecord()) {
            audioPlayer.pauseAudioRecord();
        }

        if (recordAudioRunnable != null) {
            recordAudioRunnable.stopRecord();
            // Cleared so a second stopTalk skips stopRecord.
            recordAudioRunnable = null;
        }
        // 停止对讲
        int ret = netapi.StopTalk(m_handleSession);
        LogUtil.e("netapi.StopTalk ret: " + ret);
    }

    /**
     * 按时间段搜索录像文件
     */
    public int SearchRecordFile(long UserId, int startYear, int startMon,
                                int startDay, int startHour, int startMin, int startSec,
                                int stopYear, int stopMon, int stopDay, int stopHour,
                                int stopMin, int stopSec) {
        System.out.println("SearchRecordFile!!!!!!!!!!! " + m_handleSession);
        // Passes the caller's UserId, not m_handleSession; the handle appears only in the log
        // line.
        return netapi.SearchRecordFile(UserId, startYear, startMon, startDay, startHour, startMin, startSec,
                stopYear, stopMon, stopDay, stopHour, stopMin, stopSec);
    }

    public int StopDownloadFile(long UserId) {
        // Keyed by the caller's UserId, like SearchRecordFile.
        return netapi.StopDownloadFile(UserId);
    }

    public void callBackDownloadData(long UserId, byte[] data, int size) {
        LogUtil.d("UserId:" + UserId + ", size:" + size);
        synchronized (Common.m_paramlistener) {
            try {

                // Download chunks go to the param listeners, not to the AV listeners.
                for (int i = 0; i < Common.m_paramlistener.size(); i++) {
                    ParamListener curListener = Common.m_paramlistener.get(i);
                    curListener.downloadDataCB(UserId, data, size);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public int startAudio() {
        if (audioPlayer != null) {
            // Turns playback on only when a player exists and its sound is off.
            if (!audioPlayer.isSoundOn()) {
                audioPlayer.soundOn();
            }
        }
        // Static flag, so setting it here affects every Device.
        bFirst = true;
        // The second argument is always 0 here.
        return netapi.StartAudio(m_handleSession, 0);
    }

    public int stopAudio() {
        // The native audio is stopped before the player is released.
        int nRet = netapi.StopAudio(m_handleSession);
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            // Nulling the player means a later startAudio skips soundOn until another player is
            // assigned.
            audioPlayer = null;
        }


        return nRet;
    }

}
