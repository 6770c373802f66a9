/*
 * Connects to one camera by UID through the IOTC and AV libraries and carries its audio, video and
 * control traffic. init() runs two retry loops, first for a session and then for an AV client, and
 * moves mStatus through INITIAL, CONNECTING, CONNECTED, STARTING and RUNNING. startStream() sends
 * start commands over that AV index and spawns receive threads that poll getStatus() and stop once
 * it leaves RUNNING or they are interrupted. stopStream() and deinitialize() undo this, and
 * deinitialize walks the status back down to INITIAL. Calls go init, then startStream, then
 * stopStream or deinitialize.
 */
package com.solvodor.zrt.p2p.impl.tutk;

import com.solvodor.zrt.p2p.OnConnectedError;
import com.solvodor.zrt.p2p.OnReceiveAudioData;
import com.solvodor.zrt.p2p.OnReceiveVideoData;
import com.solvodor.zrt.p2p.P2P;
import com.solvodor.zrt.p2p.bean.PlayRecordReq;
import com.solvodor.zrt.p2p.bean.StreamCmdReq;
import com.solvodor.zrt.p2p.impl.P2PStatus;
import com.solvodor.zrt.p2p.impl.StreamMode;
import com.solvodor.zrt.p2p.utils.P2PLogUtils;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Timer;

/**
 * One instance holds one session id and one AV client index. A value of -1 in mSessionId, mAvIndex
 * or mAVIndexForSendAudio means that handle is not open, and sendCmd, receiveCmd and sendAudioData
 * return -1 while their index is negative.
 */
public class P2PCamera implements P2P, Serializable {
    private static final String TAG = P2PCamera.class.getSimpleName();

    /**
     * Caps each retry loop in init and startSendServer; because the test post-increments the
     * counter, each loop makes at most 10 attempts.
     */
    private static final int RECONNECT_COUNT = 10;

    private static final int RECONNECT_DELAY_TIME_MS = 10;

    /**
     * First delay before StopConnectTimerTask fires for a connect attempt. It grows by 1000 per
     * attempt, so the ten attempts wait 3000, 4000 and so on up to 12000 ms.
     */
    private static final int CONNECT_TIME_OUT_MS = 3000;

    private static final int VIDEO_CHANNEL_ID = 0;

    /**
     * IO control types passed as cmd to sendCmd by sendRealStreamCmd, used in start and stop pairs
     * by startIpcamStream, stopIpcamStream and startSendServer.
     */
    public static final int IOTYPE_USER_IPCAM_START = 0x01FF;
    public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
    public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
    public static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;
    public static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x0350;
    public static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x0351;
    public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x031A;

    /* 录像 */
    public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
    /**
     * Packed into the record play control payload by sendRecordStreamCmd rather than sent as IO
     * control types.
     */
    public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;

    /**
     * Sent as an IO control type by deinitialize's CONNECTED branch and by stopIpcamStream in
     * NOSTREAM mode.
     */
    private static final int MSG_TYPE_CLOSE_SESSION = 0x2000;
    private int mSessionId = -1;
    private int mAvIndex = -1;
    /**
     * Index returned by avServStart for the speaker channel; -1 whenever no server is running.
     */
    private int mAVIndexForSendAudio = -1;
    /**
     * Replaced by IOTC_Session_Get_Free_Channel in startSendServer, and stopSendServer exits this
     * same channel.
     */
    private int mAudioChannelId = 1;

    private String mCameraId;
    /** Used for avClientStart unless the four-argument constructor replaces them. */
    private String mAcc = "admin";
    private String mPwd = "888888";

    /**
     * Set only while init runs so that deinitialize can interrupt and join the connecting thread.
     */
    private Thread mConnectThread;
    private Thread mAudioReceiveThread;
    private Thread mVideoReceiveThread;
    private StreamMode mStreamMode;
    /**
     * Read only in RECORDSTREAM mode, for the play start and stop payloads.
     */
    private long mRecordFileTime;
    private WeakReference<OnConnectedError> mConnectListener;

    public P2PCamera(String mCameraId, StreamMode streamMode) {
        this.mCameraId = mCameraId;
        this.mStreamMode = streamMode;
    }

    public P2PCamera(String mCameraId, StreamMode streamMode, String acc, String pwd) {
        this(mCameraId, streamMode);
        this.mAcc = acc;
        this.mPwd = pwd;
    }

    /**
     * This constructor keeps the default account and password.
     */
    public P2PCamera(String mCameraId, long recordtime) {
        this.mCameraId = mCameraId;
        this.mRecordFileTime = recordtime;
        this.mStreamMode = StreamMode.RECORDSTREAM;
    }

    /**
     * Guards the deinitialize flag check in init and the whole body of deinitialize. The rest of
     * init runs outside this lock, so deinitialize can run while the connect loops are in progress
     * and break them off.
     */
    private Serializable objLock = new Serializable() {
    };

    /**
     * Once deinitialize() sets this, it stays set and every later init call on this instance
     * returns false.
     */
    private boolean deinitialize;

    private P2PStatus mStatus = P2PStatus.INITIAL;

    @Override
    public synchronized boolean init(OnReceiveAudioData audioListener, OnReceiveVideoData videoListener) {
        synchronized (objLock) {
            P2PLogUtils.i(TAG, "OnReceiveAudioData : " + audioListener + " OnReceiveVideoData : " + videoListener);
            P2PLogUtils.i(TAG, "[" + Thread.currentThread().getName() + "] start connect");
            if (deinitialize) {
                return false;
            }
        }

        // Published so deinitialize can interrupt this thread and join it.
        mConnectThread = Thread.currentThread();
        if (mStatus == P2PStatus.INITIAL) {
            mStatus = P2PStatus.CONNECTING;
            int connected_count = 0;
            int connect_time_out = CONNECT_TIME_OUT_MS;
            // A failed IOTC_Get_SessionID still uses up an attempt and retries at once with no
            // sleep. An interrupt from deinitialize ends the loop at the next test.
            while (connected_count++ < RECONNECT_COUNT && !Thread.currentThread().isInterrupted()) {
                mSessionId = IOTCAPIs.IOTC_Get_SessionID();
                if (mSessionId < 0)
                    continue;
                int sessionId = mSessionId;

                // Each attempt gets its own Timer, cancelled as soon as the connect call returns,
                // so the stop task fires only if that call is still blocking.
                Timer timer = new Timer();
                timer.schedule(new StopConnectTimerTask(mSessionId), connect_time_out);
                connect_time_out += 1000;
                // The result replaces the requested session id, so a failed attempt leaves a
                // negative value here and the requested id is closed below.
                mSessionId = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mCameraId, sessionId);
                timer.cancel();
                P2PLogUtils.i(TAG, "IOTC_Connect_ByUID_Parallel : " + mSessionId);

                if (mSessionId >= 0)
                    break;
                else {
                    // A failed attempt closes the session id it requested, then pauses 10 ms
                    // before the next try.
                    IOTCAPIs.IOTC_Session_Close(sessionId);
                    safeSleep(RECONNECT_DELAY_TIME_MS);
                    continue;
                }
            }

            // If every attempt fails, the status returns to INITIAL so a later init can retry,
            // unless deinitialize has run.
            if (mSessionId >= 0) {
                mStatus = P2PStatus.CONNECTED;
            } else {
                mStatus = P2PStatus.INITIAL;
            }
        }

        if (mStatus == P2PStatus.CONNECTED) {
            mStatus = P2PStatus.STARTING;

            int connected_count = 0;
            int[] nServType = new int[1];
            // A negative index is retried at once without a pause, and each try uses up an
            // attempt.
            while (connected_count++ < RECONNECT_COUNT && !Thread.currentThread().isInterrupted()) {
                mAvIndex = AVAPIs.avClientStart(mSessionId, mAcc, mPwd, 10, nServType, 0);
                P2PLogUtils.i(TAG, "AVAPIs.avClientStart : " + mAvIndex);
                if (mAvIndex < 0) {
                    continue;
                }

                // The session check only logs; its result never affects success, and the loop
                // breaks after the first non-negative index.
                St_SInfo info = new St_SInfo();
                String[] mode = { "P2P mode", "Relay mode", "Lan mode" };
                int ret = IOTCAPIs.IOTC_Session_Check(mSessionId, info);
                if (ret == 0) {
                    P2PLogUtils.i(TAG, "   -> IP:Port=[" + byteToString(info.RemoteIP) + ":" + info.RemotePort + "]");
                    // Keeps the lookup inside the three-entry mode array.
                    if (info.Mode >= 0 && info.Mode <= 2) {
                        P2PLogUtils.i(TAG, "   -> Mode=[" + mode[info.Mode] + "]");
                    }
                    P2PLogUtils.i(TAG, "   -> NatType=[" + (int) info.NatType + "]");
                    P2PLogUtils.i(TAG, "   -> Version=[" + info.IOTCVersion + "]");
                }
                break;
            }

            // On failure the status stays CONNECTED, so the session remains open until
            // deinitialize closes it.
            if (mAvIndex >= 0) {
                mStatus = P2PStatus.RUNNING;
            } else {
                mStatus = P2PStatus.CONNECTED;
            }
        }

        // Cleared so that a later deinitialize does not try to interrupt a thread that has already
        // left init.
        mConnectThread = null;
        P2PLogUtils.i(TAG, "[" + Thread.currentThread().getName() + "] end connect sid :" + mSessionId + " avindex :" + mAvIndex);

        return mStatus == P2PStatus.RUNNING;
    }

    @Override
    public void setOnConnectedErrorListener(OnConnectedError listener) {
        this.mConnectListener = new WeakReference<OnConnectedError>(listener);
    }

    @Override
    public int sendAudioData(byte[] data, int data_len, byte[] info, int info_len) {
        // Returns -1 unless startSendServer() has produced a speaker channel index that
        // stopSendServer() has not stopped since.
        return mAVIndexForSendAudio >= 0 ? AVAPIs.avSendAudioData(mAVIndexForSendAudio, data, data_len, info, info.length) : -1;
    }

    @Override
    public int sendCmd(int cmd, byte[] content, int content_len) {
        P2PLogUtils.i(TAG, "sendCmd : " + cmd + "content :" + Arrays.toString(content));
        // Both sendRecordStreamCmd and sendRealStreamCmd go through here, so every stream command
        // returns -1 until init has produced an AV index.
        return mAvIndex >= 0 ? AVAPIs.avSendIOCtrl(mAvIndex, cmd, content, content_len) : -1;
    }

    @Override
    public int receiveCmd(int cmd, byte[] data) {
        // Waits up to 9000 ms for one IO control message. The result is returned only if the
        // received type equals cmd, otherwise -1. With no AV index, ret stays -1.
        int[] pioType = new int[1];
        int ret = -1;
        if (mAvIndex >= 0)
            ret = AVAPIs.avRecvIOCtrl(mAvIndex, pioType, data, data.length, 9000);
        P2PLogUtils.i(TAG, "receive cmd :" + pioType[0] + "need cmd :" + cmd + " avRecvIOCtrl :" + ret + " return :" + (pioType[0] == cmd ? ret : -1));
        return pioType[0] == cmd ? ret : -1;
    }

    @Override
    public boolean deinitialize() {
        boolean result = true;
        synchronized (objLock) {
            deinitialize = true;
            // RUNNING, STARTING and CONNECTING end by calling this method again. The lock is
            // reentrant, so the next state is handled within the same lock.
            switch (mStatus) {
            case CONNECTING:
            case STARTING:
                P2PLogUtils.i(TAG, "deinitialize " + mStatus);
                // The interrupt stops the retry loops and IOTC_Connect_Stop_BySID breaks off a
                // blocking connect. The join then waits until init has stored its final status,
                // which the recursive call below tears down.
                if (mConnectThread != null) {
                    mConnectThread.interrupt();
                    IOTCAPIs.IOTC_Connect_Stop_BySID(mSessionId);
                    try {
                        mConnectThread.join();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mConnectThread = null;
                }
                result = deinitialize();
                break;
            case CONNECTED:
                P2PLogUtils.i(TAG, "deinitialize CONNECTED");
                // A daemon timer runs StopAVClientTimerTask after 15000 ms in case the close
                // command blocks. If the task has not yet run by the time the command returns, the
                // timer is cancelled and the task is run directly, so it runs either way.
                Timer timer = new Timer(true);
                StopAVClientTimerTask task = new StopAVClientTimerTask(mSessionId, mAvIndex, 0);
                timer.schedule(task, 15000);
                checkResult(sendRealStreamCmd(MSG_TYPE_CLOSE_SESSION, VIDEO_CHANNEL_ID), "MSG_TYPE_CLOSE_SESSION");
                if (!task.executed) {
                    timer.cancel();
                    task.run();
                }

                // The AV index is dropped and the session is closed, leaving nothing open and the
                // status back at INITIAL.
                mAvIndex = -1;
                IOTCAPIs.IOTC_Session_Close(mSessionId);
                mSessionId = -1;
                mStatus = P2PStatus.INITIAL;
                break;
            case RUNNING:
                P2PLogUtils.i(TAG, "deinitialize RUNNING");
                // The receive threads also stop on their own once the status leaves RUNNING, but
                // the interrupt also ends their retry sleeps.
                if (mAudioReceiveThread != null) {
                    mAudioReceiveThread.interrupt();
                    mAudioReceiveThread = null;
                }

                if (mVideoReceiveThread != null) {
                    mVideoReceiveThread.interrupt();
                    mVideoReceiveThread = null;
                }

                if (mConnectListener != null) {
                    mConnectListener.clear();
                }

                stopIpcamStream();
                stopSendServer();

                // Dropping to CONNECTED lets the recursive call close the AV client and the
                // session.
                mStatus = P2PStatus.CONNECTED;
                result = deinitialize();
                break;
            case INITIAL:
                result = true;
                break;
            default:
                result = false;
                break;
            }
            return result;
        }
    }

    /**
     * Returns false as soon as any command fails. In REALSTREAM mode the video buffer is cleared
     * first, then video start is sent, and audio start too if requested. In RECORDSTREAM mode play
     * start is sent with param 0. Any other mode sends nothing, so result stays -1 and startStream
     * reports an error.
     */
    private boolean startIpcamStream(int avIndex, boolean audio) {
        int result = -1;
        if (mStreamMode == StreamMode.REALSTREAM) {
            AVAPIs.avClientCleanVideoBuf(avIndex);

            result = sendRealStreamCmd(IOTYPE_USER_IPCAM_START, VIDEO_CHANNEL_ID);

            if (!checkResult(result, "IOTYPE_USER_IPCAM_START"))
                return false;

            if (audio) {
                result = sendRealStreamCmd(IOTYPE_USER_IPCAM_AUDIOSTART, VIDEO_CHANNEL_ID);
                if (!checkResult(result, "IOTYPE_USER_IPCAM_AUDIOSTART"))
                    return false;
            }
        } else if (mStreamMode == StreamMode.RECORDSTREAM) {
            result = sendRecordStreamCmd(AVIOCTRL_RECORD_PLAY_START, VIDEO_CHANNEL_ID, 0, mRecordFileTime);
            if (!checkResult(result, "AVIOCTRL_RECORD_PLAY_START"))
                return false;
        }

        return result >= 0;
    }

    /**
     * Stops at the first command that fails, so the stop commands after it are not sent.
     */
    private boolean stopIpcamStream() {
        int result = -1;
        if (mStreamMode == StreamMode.REALSTREAM) {
            result = sendRealStreamCmd(IOTYPE_USER_IPCAM_AUDIOSTOP, VIDEO_CHANNEL_ID);
            if (!checkResult(result, "IOTYPE_USER_IPCAM_AUDIOSTOP"))
                return false;

            result = sendRealStreamCmd(IOTYPE_USER_IPCAM_SPEAKERSTOP, VIDEO_CHANNEL_ID);
            if (!checkResult(result, "IOTYPE_USER_IPCAM_SPEAKERSTOP"))
                return false;

            result = sendRealStreamCmd(IOTYPE_USER_IPCAM_STOP, VIDEO_CHANNEL_ID);
            if (!checkResult(result, "IOTYPE_USER_IPCAM_STOP"))
                return false;
        } else if (mStreamMode == StreamMode.RECORDSTREAM) {
            result = sendRecordStreamCmd(AVIOCTRL_RECORD_PLAY_STOP, VIDEO_CHANNEL_ID, 0, mRecordFileTime);
            if (!checkResult(result, "AVIOCTRL_RECORD_PLAY_STOP"))
                return false;
        } else if (mStreamMode == StreamMode.NOSTREAM) {
            result = sendRealStreamCmd(MSG_TYPE_CLOSE_SESSION, VIDEO_CHANNEL_ID);
            if (!checkResult(result, "MSG_TYPE_CLOSE_SESSION"))
                return false;
        }

        return result >= 0;
    }

    /**
     * Takes a free channel, asks the camera to start its speaker on it, then tries up to 10 times
     * to start an AV server there. The loop tests Thread.interrupted(), which clears the caller's
     * interrupt flag. It runs on the thread that calls startStream.
     */
    public void startSendServer() {
        mAudioChannelId = IOTCAPIs.IOTC_Session_Get_Free_Channel(mSessionId);
        P2PLogUtils.i(TAG, "audio channel id:" + mAudioChannelId);
        int iotcmsgid = sendRealStreamCmd(IOTYPE_USER_IPCAM_SPEAKERSTART, mAudioChannelId);
        if (!checkResult(iotcmsgid, "IOTYPE_USER_IPCAM_SPEAKERSTART"))
            return;

        int reconnectCount = 0;
        while (reconnectCount++ < RECONNECT_COUNT && !Thread.interrupted()) {
            this.mAVIndexForSendAudio = AVAPIs.avServStart(mSessionId, null, null, 60, 0, mAudioChannelId);
            if (checkResult(mAVIndexForSendAudio, "avServStart"))
                return;
        }
    }

    public void stopSendServer() {
        // Does nothing unless a server index is held, so calling it from both stopStream and
        // deinitialize is harmless.
        if (this.mAVIndexForSendAudio >= 0) {
            AVAPIs.avServStop(mAVIndexForSendAudio);
            AVAPIs.avServExit(mSessionId, mAudioChannelId);
            this.mAVIndexForSendAudio = -1;
        }
    }

    private int sendRecordStreamCmd(int command, int channel, int param, long recordFileTime) {
        // The payload carries channel, command, param and record time, and is sent under the
        // record play control type.
        byte[] data = PlayRecordReq.parseContent(channel, command, param, recordFileTime);
        return sendCmd(IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, data, data.length);
    }

    private int sendRealStreamCmd(int type, int channel) {
        // The payload carries only the channel; the IO control type says what to do.
        byte[] data = StreamCmdReq.parseContent(channel);
        return sendCmd(type, data, data.length);
    }

    private boolean checkResult(int result, String tips) {
        // Zero counts as success; only negative results are logged as failures.
        if (result < 0) {
            P2PLogUtils.e(TAG, tips + " : failed");
            return false;
        } else {
            P2PLogUtils.i(TAG, tips + " : success");
            return true;
        }
    }

    public P2PStatus getStatus() {
        return mStatus;
    }

    /**
     * Polls audio frames until the status leaves RUNNING or the thread is interrupted. A positive
     * length is handed to the listener. Three specific codes report -2 with "REMOTE_TIMEOUT" and
     * end the loop, and any other result sleeps 100 ms and retries. The same arrays are passed on
     * every frame and overwritten by the next receive.
     */
    public static class AudioThread implements Runnable {
        private static final int MAX_BUFFER_SIZE = 800;
        private static final int MAX_FRAME_INFO_SIZE = 16;
        int avIndex;
        OnReceiveAudioData mListener;
        P2PCamera p2p;
        WeakReference<OnConnectedError> mConnectListener;

        public AudioThread(int avIndex, OnReceiveAudioData audioListener, P2PCamera p2p, OnConnectedError connectListener) {
            this.avIndex = avIndex;
            this.mListener = audioListener;
            this.p2p = p2p;
            // If a null listener is passed, the reference holds null and errors go unreported.
            this.mConnectListener = new WeakReference<OnConnectedError>(connectListener);
        }

        @Override
        public void run() {
            P2PLogUtils.i(TAG, "[" + Thread.currentThread().getName() + "] start");
            byte[] audiodata = new byte[MAX_BUFFER_SIZE];
            byte[] frameInfo = new byte[MAX_FRAME_INFO_SIZE];
            int[] frameNumber = new int[1];
            int ret;
            while (p2p.getStatus() == P2PStatus.RUNNING && !Thread.currentThread().isInterrupted()) {
                ret = AVAPIs.avRecvAudioData(avIndex, audiodata, audiodata.length, frameInfo, frameInfo.length, frameNumber);

                if (ret > 0 && mListener != null) {
                    mListener.onReceiveAudioData(audiodata, ret, frameInfo);
                    continue;
                }
                // only these error codes end the loop, anything else is retried
                if (ret != -20016 && ret != -23 && ret != -20015) {
                    safeSleep(100);
                    continue;
                }
                if (mConnectListener.get() != null)
                    mConnectListener.get().onConnectedError(-2, "REMOTE_TIMEOUT");
                break;
            }
            P2PLogUtils.i(TAG, "[" + Thread.currentThread().getName() + "] stop");
        }
    }

    /**
     * Works like AudioThread with a 921600-byte frame buffer. It reports the actual error code
     * instead of -2 and sleeps 50 ms between retries.
     */
    public static class VideoThread implements Runnable {
        public static final int MAX_BUF_SIZE = 921600;
        public static final int FRAME_INFO_SIZE = 16;
        OnReceiveVideoData mListener;
        int avIndex;
        P2PCamera p2p;
        WeakReference<OnConnectedError> mConnectListener;

        public VideoThread(int avIndex, OnReceiveVideoData videoListener, P2PCamera p2p, OnConnectedError connectListener) {
            this.avIndex = avIndex;
            this.mListener = videoListener;
            this.p2p = p2p;
            this.mConnectListener = new WeakReference<OnConnectedError>(connectListener);
        }

        @Override
        public void run() {
            P2PLogUtils.i(TAG, "[" + Thread.currentThread().getName() + "] start");
            int[] outBufSize = new int[1];
            int[] outFrmSize = new int[1];
            int[] outFrmInfoBufSize = new int[1];
            int[] pFrmNo = new int[1];
            byte[] buf = new byte[MAX_BUF_SIZE];
            byte[] pFrmInfoBuf = new byte[FRAME_INFO_SIZE];
            int ret;
            while (p2p.getStatus() == P2PStatus.RUNNING && !Thread.currentThread().isInterrupted()) {
                ret = AVAPIs.avRecvFrameData2(avIndex, buf, buf.length, outBufSize, outFrmSize, pFrmInfoBuf, pFrmInfoBuf.length, outFrmInfoBufSize, pFrmNo);
                if (ret > 0 && mListener != null) {
                    mListener.onReceiveVideoData(buf, ret, pFrmInfoBuf);
                    continue;
                }
                // only these error codes end the loop, anything else is retried
                if (ret != -20016 && ret != -23 && ret != -20015) {
                    safeSleep(50);
                    continue;
                }
                if (mConnectListener.get() != null)
                    mConnectListener.get().onConnectedError(ret, "REMOTE_TIMEOUT");
                break;
            }
            P2PLogUtils.i(TAG, "[" + Thread.currentThread().getName() + "] stop");
        }
    }

    /**
     * Decodes the first len bytes as UTF-8, and returns an empty string if the charset is
     * rejected.
     */
    public static String byteToString(byte[] buf, int len) {
        String strRecvMsg = "";
        try {
            strRecvMsg = new String(buf, 0, len, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strRecvMsg;
    }

    /**
     * Decodes the whole array, so any bytes after the text, such as zero padding in RemoteIP,
     * become part of the string.
     */
    public static String byteToString(byte[] buf) {
        String strRecvMsg = "";
        try {
            strRecvMsg = new String(buf, 0, buf.length, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strRecvMsg;
    }

    /**
     * Restores the interrupt flag after an interrupted sleep, so the while tests in init and in
     * the receive threads still see it and exit.
     */
    private static void safeSleep(int timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Only replaces the fields; the change takes effect at the next startIpcamStream or
     * stopIpcamStream.
     */
    public void changeStreamMode(StreamMode streamMode, long mRecordFileTime) {
        this.mRecordFileTime = mRecordFileTime;
        this.mStreamMode = streamMode;
    }

    @Override
    public int startStream(OnReceiveAudioData audioListener, OnReceiveVideoData videoListener, boolean audio) {
        if (startIpcamStream(mAvIndex, audio)) {
            mVideoReceiveThread = new Thread(new VideoThread(mAvIndex, videoListener, this, mConnectListener != null ? mConnectListener.get() : null), "VideoReceiveThread");
            mVideoReceiveThread.start();

            if (audio) {
                mAudioReceiveThread = new Thread(new AudioThread(mAvIndex, audioListener, this, mConnectListener != null ? mConnectListener.get() : null), "AudioReceiveThread");
                mAudioReceiveThread.start();

                // The speaker channel is opened only for a live stream that includes audio.
                if (mStreamMode == StreamMode.REALSTREAM) {
                    startSendServer();
                }
            }
            return 0;
        } else {
            if (mConnectListener != null && mConnectListener.get() != null) {
                mConnectListener.get().onConnectedError(-1, "startIpcamStream error");
            }
            return -1;
        }
    }

    @Override
    public void stopStream() {
        if (mAudioReceiveThread != null) {
            mAudioReceiveThread.interrupt();
            mAudioReceiveThread = null;
        }

        if (mVideoReceiveThread != null) {
            mVideoReceiveThread.interrupt();
            mVideoReceiveThread = null;
        }

        if (mConnectListener != null) {
            mConnectListener.clear();
            mConnectListener = null;
        }

        stopIpcamStream();
        stopSendServer();
    }
}
