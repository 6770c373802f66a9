/*
 * Client command API over a P2P link to a camera or station. Each query sends a typed command,
 * then reads the reply into a fixed-size buffer and decodes it, either as little-endian ints at
 * fixed offsets or as protobuf messages. The link and two media callbacks are held here, and the
 * callbacks are held only weakly. Most methods are synchronized, so on one instance a command's
 * send and its reply read are not interleaved with another synchronized command. Failures come
 * back as -1 or null, and deinitialize drops the link and clears the callbacks.
 */
package com.solvodor.zrt.p2p;

import android.text.TextUtils;

import com.google.protobuf.CodedOutputStream;
import com.solvodor.zrt.p2p.bean.CameraInfo;
import com.solvodor.zrt.p2p.bean.CameraInfos;
import com.solvodor.zrt.p2p.bean.ListEventReq;
import com.solvodor.zrt.p2p.bean.ListEventResp;
import com.solvodor.zrt.p2p.bean.PirSensor;
import com.solvodor.zrt.p2p.bean.VideoResolution;
import com.solvodor.zrt.p2p.proto.Command.ZRTClientCMD;
import com.solvodor.zrt.p2p.proto.Command.ZRTServerRESP;
import com.solvodor.zrt.p2p.proto.Station.ZRTCameraStatus;
import com.solvodor.zrt.p2p.proto.Station.ZRTStationStatus;
import com.solvodor.zrt.p2p.utils.Packet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ZRTAPI {

    /**
     * Weak, so this object does not keep the caller's listeners alive; get() may return null, and
     * that null is then passed on to P2P.
     */
    private WeakReference<OnReceiveAudioData> mAudioCallBack;
    private WeakReference<OnReceiveVideoData> mVideoCallBack;
    private P2P mP2P;

    /**
     * The callbacks are wrapped at once, so they stay usable only while the caller keeps its own
     * references to them.
     */
    public ZRTAPI(P2P p2p, OnReceiveAudioData cb_a, OnReceiveVideoData cb_v) {
        mP2P = p2p;
        mAudioCallBack = new WeakReference<OnReceiveAudioData>(cb_a);
        mVideoCallBack = new WeakReference<OnReceiveVideoData>(cb_v);
    }

    /**
     * Passes the current callback referents; a callback that was already collected is passed as
     * null. Returns false when there is no link.
     */
    public boolean init() {
        P2P p2p = getP2P();
        return p2p == null ? false : p2p.init(mAudioCallBack.get(), mVideoCallBack.get());
    }

    /**
     * Returns -1 without a link, otherwise the P2P result unchanged.
     */
    public int sendAudioData(byte[] data, int data_len, byte[] info, int info_len) {
        P2P p2p = getP2P();
        return p2p == null ? -1 : p2p.sendAudioData(data, data_len,
                info, info_len);
    }

    /**
     * 监听设备连接错误
     * @param le 
     */
    public synchronized void setOnConnectedErrorListener(
            OnConnectedError le) {
        // Silently does nothing when there is no link.
        P2P p2p = getP2P();
        if (p2p != null) {
            p2p.setOnConnectedErrorListener(le);
        }
    }

    /**
     * 获得播放的音量
     * 
     * @return
     */
    public synchronized int getPlayVolume() {
        // -1 means no link or a failed send, -2 means the reply read failed; otherwise the result
        // is the first four reply bytes read as a little-endian int.
        int ret = -1;

        P2P p2p = getP2P();
        if (p2p != null) {
            // Get requests carry a 4-byte zero payload; the same message type is used for both the
            // send and the reply read.
            int mret = p2p.sendCmd(ZRTCommand.MSG_TYPE_AUDIO_GET_PLAY_VOL,
                    new byte[4], 4);
            if (mret >= 0) {
                byte[] recv = new byte[20];
                mret = p2p.receiveCmd(ZRTCommand.MSG_TYPE_AUDIO_GET_PLAY_VOL,
                        recv);

                ret = mret >= 0 ? Packet.byteArrayToInt_Little(recv, 0) : -2;
            }
        }
        return ret;
    }

    /**
     * 设置播放的音量
     * 
     * @param volume
     */
    public synchronized int setPlayVolume(int volume) {
        // The volume goes out as a 4-byte little-endian payload. Returns -1 without a link,
        // otherwise sendCmd's result.
        P2P p2p = getP2P();
        return p2p == null ? -1 : p2p.sendCmd(
                ZRTCommand.MSG_TYPE_AUDIO_SET_PLAY_VOL, Packet
                        .intToByteArray_Little(volume), 4);
    }

    public synchronized PirSensor getPirStatus() {
        // Stays null unless both the send and the reply read succeed.
        PirSensor ret = null;
        P2P p2p = getP2P();
        if (p2p != null) {
            int mret = p2p.sendCmd(ZRTCommand.MSG_TYPE_POWER_GET_PIR,
                    new byte[4], 4);
            if (mret >= 0) {
                byte[] recv = new byte[20];
                mret = p2p.receiveCmd(ZRTCommand.MSG_TYPE_POWER_GET_PIR, recv);
                if (mret >= 0) {
                    boolean on;
                    // Only a value of exactly 1 means on. Strength is read as a little-endian int
                    // starting at byte 4.
                    on = Packet.byteArrayToInt_Little(recv, 0) == 1;
                    int strength = Packet.byteArrayToInt_Little(recv, 4);
                    ret = new PirSensor(on, strength);
                }
            }
        }
        return ret;
    }

    public synchronized int setPirStatus(boolean pir_on, int pir_strength) {
        P2P p2p = getP2P();
        // Payload is the PirSensor serialization, with its declared STRUCT_LEN as the length.
        return p2p == null ? -1 : p2p
                .sendCmd(ZRTCommand.MSG_TYPE_POWER_SET_PIR,
                        new PirSensor(pir_on, pir_strength).paserToByte(), PirSensor.STRUCT_LEN);
    }

    /**
     * Asks for events between the two times. The request goes out as LISTEVENT_REQ, but the reply
     * is read under the separate LISTEVENT_RESP type. Returns null on any failed step.
     */
    public synchronized ListEventResp getRecordFiles(long startTime,
            long endTime) {
        ListEventResp ret = null;

        P2P p2p = getP2P();
        if (p2p != null) {
            // The remaining request fields are sent as zeros.
            byte[] req = ListEventReq.parseReqConent(0, startTime, endTime,
                    (byte) 0, (byte) 0);
            int mret = p2p.sendCmd(ZRTCommand.MSG_TYPE_LISTEVENT_REQ, req,
                    req.length);
            if (mret < 0) {
                return ret;
            }
            byte[] recv = new byte[1024];
            mret = p2p.receiveCmd(ZRTCommand.MSG_TYPE_LISTEVENT_RESP, recv);
            if (mret >= 0) {
                // receiveCmd's non-negative result is used as the reply length, so only that many
                // bytes of the 1024-byte buffer are parsed.
                ret = ListEventResp.parseContentToListEventResp(recv, mret);
            }
        }
        return ret;
    }

    /**
     * Maps the reply int 0, 1 and 2 to LOW, MIDDLE and HIGHT. Any other value, like a failed
     * exchange, yields null.
     */
    public synchronized VideoResolution getVideoFrameRate() {
        VideoResolution ret = null;
        P2P p2p = getP2P();
        if (p2p != null) {
            int mret = p2p.sendCmd(ZRTCommand.MSG_TYPE_VIDEO_GET_FRAME_RATE,
                    new byte[4], 4);
            if (mret >= 0) {
                byte[] recv = new byte[20];
                mret = p2p.receiveCmd(ZRTCommand.MSG_TYPE_VIDEO_GET_FRAME_RATE,
                        recv);
                if (mret >= 0) {
                    int f = Packet.byteArrayToInt_Little(recv, 0);
                    switch (f) {
                    case 0:
                        ret = VideoResolution.LOW;
                        break;
                    case 1:
                        ret = VideoResolution.MIDDLE;
                        break;
                    case 2:
                        ret = VideoResolution.HIGHT;
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Hands P2P whichever callbacks are still reachable and passes the audio flag through; returns
     * -1 without a link.
     */
    public synchronized int startStream(boolean audio) {
        P2P p2p = getP2P();
        return p2p == null ? -1 : p2p.startStream(
                mAudioCallBack.get(), mVideoCallBack.get(), audio);
    }

    public synchronized void stopStream() {
        P2P p2p = getP2P();
        if (p2p != null) {
            p2p.stopStream();
        }
    }

    /**
     * Inverse of getVideoFrameRate's mapping: HIGHT becomes 2, MIDDLE 1 and LOW 0.
     */
    public synchronized int setVideoFrameRate(VideoResolution frameRate_size) {
        int ret = -1;
        P2P p2p = getP2P();
        if (p2p != null) {
            int fsize = 0;
            // When a link exists, a null argument makes this switch throw NullPointerException.
            switch (frameRate_size) {
            case HIGHT:
                fsize = 2;
                break;
            case MIDDLE:
                fsize = 1;
                break;
            case LOW:
                fsize = 0;
                break;
            // Any other constant returns -1 without sending.
            default:

                return ret;
            }

            ret = p2p.sendCmd(ZRTCommand.MSG_TYPE_VIDEO_SET_FRAME_RATE,
                    Packet.intToByteArray_Little(fsize), 4);
        }
        return ret;
    }

    /**
     * Returns -1 on any failure, else the raw int from the first four reply bytes. Unlike
     * getPlayVolume, a failed read also gives -1.
     */
    public synchronized int getVideoFlip() {
        int ret = -1;

        P2P p2p = getP2P();
        if (p2p != null) {
            int mret = p2p.sendCmd(ZRTCommand.MSG_TYPE_VIDEO_GET_FLIP,
                    new byte[4], 4);
            if (mret >= 0) {
                byte[] recv = new byte[20];
                mret = p2p.receiveCmd(ZRTCommand.MSG_TYPE_VIDEO_GET_FLIP, recv);

                ret = mret >= 0 ? Packet.byteArrayToInt_Little(recv, 0) : ret;
            }
        }
        return ret;
    }

    public synchronized int setVideoFlip(boolean flip) {
        P2P p2p = getP2P();
        // true is sent as 1 and false as 0, as a 4-byte little-endian payload.
        return p2p == null ? -1 : p2p.sendCmd(
                ZRTCommand.MSG_TYPE_VIDEO_SET_FLIP, Packet
                        .intToByteArray_Little(flip ? 1 : 0), 4);
    }

    /**
     * Same pattern as getVideoFlip: -1 on any failure, otherwise the raw reply int.
     */
    public synchronized int getIRCUT() {
        int ret = -1;
        P2P p2p = getP2P();
        if (p2p != null) {
            int mret = p2p.sendCmd(ZRTCommand.MSG_TYPE_VIDEO_GET_IRCUT,
                    new byte[4], 4);
            if (mret >= 0) {
                byte[] recv = new byte[20];
                mret = p2p.receiveCmd(ZRTCommand.MSG_TYPE_VIDEO_GET_IRCUT, recv);

                ret = mret >= 0 ? Packet.byteArrayToInt_Little(recv, 0) : ret;
            }
        }

        return ret;
    }

    public synchronized int setIRCUT(boolean on) {
        P2P p2p = getP2P();
        // true is sent as 1 and false as 0.
        return p2p == null ? -1 : p2p.sendCmd(
                ZRTCommand.MSG_TYPE_VIDEO_SET_IRCUT, Packet
                        .intToByteArray_Little(on ? 1 : 0), 4);
    }

    /**
     * Protobuf exchange with two replies. The first is a ZRTServerRESP whose ret must equal
     * ZRT_SERVER_RESP_OK. The second is a ZRTStationStatus read into the same buffer, and each of
     * its camera entries becomes a CameraInfo built from getSn, getStatus and getBatcap.
     */
    public synchronized List<CameraInfo> getCameraStatusByStation() {
        List<CameraInfo> ret = null;
        P2P p2p = getP2P();
        if (p2p != null) {
            CodedOutputStream codedOutputStream;
            ZRTClientCMD clientCMD;
            byte[] sendBuf;
            ZRTClientCMD.Builder builder;
            try {
                builder = ZRTClientCMD.newBuilder();
                // The command carries only its index; the same constant also serves as the P2P
                // message type for the send and both reads.
                builder.setIndex(ZRTCommand.ZRT_STATION_QUERY_STATUS);
                clientCMD = builder.build();
                int len = clientCMD.getSerializedSize();
                // The buffer is sized exactly to the serialized message, so writeTo fills it
                // completely.
                sendBuf = new byte[len];
                codedOutputStream = CodedOutputStream.newInstance(sendBuf);
                clientCMD.writeTo(codedOutputStream);

                int mret = p2p.sendCmd(ZRTCommand.ZRT_STATION_QUERY_STATUS,
                        sendBuf, sendBuf.length);
                if (mret < 0) {
                    return ret;
                }
                byte[] recv = new byte[512];
                mret = p2p.receiveCmd(ZRTCommand.ZRT_STATION_QUERY_STATUS, recv);
                if (mret >= 0) {
                    // Only the received bytes are copied, so parseFrom does not see the unused
                    // tail of the 512-byte buffer.
                    byte[] r = new byte[mret];
                    System.arraycopy(recv, 0, r, 0, mret);
                    ZRTServerRESP resp = ZRTServerRESP.parseFrom(r);
                    int resp_index = 0;
                    if (resp != null) {
                        resp_index = resp.getRet();
                    }
                    // Any ret other than OK returns null before the second read.
                    if (resp_index != ZRTCommand.ZRT_SERVER_RESP_OK) {
                        return ret;
                    }
                    // The second read reuses the buffer, and only its first mret bytes are parsed.
                    mret = p2p.receiveCmd(ZRTCommand.ZRT_STATION_QUERY_STATUS,
                            recv);
                    if (mret >= 0) {
                        r = new byte[mret];
                        System.arraycopy(recv, 0, r, 0, r.length);
                        ZRTStationStatus tmpstatus = ZRTStationStatus
                                .parseFrom(r);
                        // The list is presized to the camera count; a status with no cameras
                        // yields an empty list, not null.
                        ret = new ArrayList<CameraInfo>(tmpstatus
                                .getCamStatusCount());
                        for (ZRTCameraStatus status : tmpstatus
                                .getCamStatusList()) {
                            CameraInfo info = new CameraInfo(status.getSn(),
                                    status.getStatus(), status.getBatcap());

                            ret.add(info);
                        }
                    }
                }

            } catch (IOException e) {
                // A serialization error or a malformed reply (a protobuf parse error is an
                // IOException) is logged and null is returned.
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns 1 if the station replies OK and 0 for any other ret. Returns -1 if there is no link,
     * the send or read fails, or the reply cannot be parsed.
     */
    public synchronized int wakeUpCamera(String sn) {
        int ret = -1;

        P2P p2p = getP2P();

        if (p2p != null) {
            try {
                CodedOutputStream codedOutputStream;
                ZRTClientCMD clientCMD;
                byte[] sendBuf;
                ZRTClientCMD.Builder builder = ZRTClientCMD.newBuilder();
                builder.setIndex(ZRTCommand.ZRT_STATION_WAKEUP_CAM);
                // A null or empty serial leaves argStr unset, so the request carries only the
                // index.
                if (!TextUtils.isEmpty(sn)) {
                    builder.setArgStr(sn);
                }
                clientCMD = builder.build();
                int len = clientCMD.getSerializedSize();
                sendBuf = new byte[len];
                codedOutputStream = CodedOutputStream.newInstance(sendBuf);
                clientCMD.writeTo(codedOutputStream);
                int mret = p2p.sendCmd(ZRTCommand.ZRT_STATION_WAKEUP_CAM,
                        sendBuf, sendBuf.length);
                if (mret < 0) {
                    return ret;
                }
                byte[] recv = new byte[128];
                mret = p2p.receiveCmd(ZRTCommand.ZRT_STATION_WAKEUP_CAM, recv);
                if (mret >= 0) {
                    byte[] r = new byte[mret];
                    System.arraycopy(recv, 0, r, 0, mret);
                    ZRTServerRESP resp = ZRTServerRESP.parseFrom(r);
                    int resp_index = 0;
                    if (resp != null) {
                        resp_index = resp.getRet();
                    } else {
                        return ret;
                    }
                    return resp_index == ZRTCommand.ZRT_SERVER_RESP_OK ? 1 : 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    /**
     * Same exchange and return codes as wakeUpCamera, sent under the delete-camera index.
     */
    public synchronized int deleteCamera(String sn) {
        int ret = -1;
        P2P p2p = getP2P();

        if (p2p != null) {
            try {
                CodedOutputStream codedOutputStream;
                ZRTClientCMD clientCMD;
                byte[] sendBuf;
                ZRTClientCMD.Builder builder = ZRTClientCMD.newBuilder();
                builder.setIndex(ZRTCommand.ZRT_STATION_CMD_DELETE_CAM);
                if (!TextUtils.isEmpty(sn)) {
                    builder.setArgStr(sn);
                }
                clientCMD = builder.build();
                int len = clientCMD.getSerializedSize();
                sendBuf = new byte[len];
                codedOutputStream = CodedOutputStream.newInstance(sendBuf);
                clientCMD.writeTo(codedOutputStream);
                int mret = p2p.sendCmd(ZRTCommand.ZRT_STATION_CMD_DELETE_CAM,
                        sendBuf, sendBuf.length);
                if (mret < 0) {
                    return ret;
                }
                byte[] recv = new byte[128];
                mret = p2p.receiveCmd(ZRTCommand.ZRT_STATION_CMD_DELETE_CAM, recv);
                if (mret >= 0) {
                    byte[] r = new byte[mret];
                    System.arraycopy(recv, 0, r, 0, mret);
                    ZRTServerRESP resp = ZRTServerRESP.parseFrom(r);
                    int resp_index = 0;
                    if (resp != null) {
                        resp_index = resp.getRet();
                    } else {
                        return ret;
                    }
                    return resp_index == ZRTCommand.ZRT_SERVER_RESP_OK ? 1 : 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Decodes a fixed layout from a 160-byte reply: a zero-terminated ASCII string in bytes 0 to
     * 63, another in bytes 64 to 127, and a little-endian int at byte 128.
     */
    public synchronized CameraInfos getCameraInfo() {
        CameraInfos ret = null;
        P2P p2p = getP2P();
        if (p2p != null) {
            int mret = p2p.sendCmd(ZRTCommand.MSG_TYPE_STATUS_GET_DEV_INFO,
                    new byte[4], 4);
            if (mret >= 0) {
                byte[] recv = new byte[160];
                mret = p2p.receiveCmd(ZRTCommand.MSG_TYPE_STATUS_GET_DEV_INFO,
                        recv);
                if (mret >= 0) {
                    String MCUV = null;
                    int i = 0;
                    // Scans to the first zero byte but stops at 64, so a string that fills its
                    // whole field ends at the field boundary; e.g. four characters followed by a
                    // zero give i = 4.
                    while (i < 64 && recv[i] != 0)
                        i++;
                    try {
                        MCUV = new String(recv, 0, i, "ascii");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    String hardV = null;
                    // Same scan over the second field, whose length is i - 64.
                    for (i = 64; i < 128 && recv[i] != 0; i++)
                        ;
                    try {
                        hardV = new String(recv, 64, i - 64, "ascii");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    int batCap = Packet.byteArrayToInt_Little(recv, 128);

                    // The constructor takes the second field first, then the first field, then the
                    // int.
                    ret = new CameraInfos(hardV, MCUV, batCap);
                }
            }
        }
        return ret;
    }

    /**
     * Synchronized accessors, so deinitialize, which is not synchronized itself, reads and clears
     * the link under the lock.
     */
    synchronized P2P getP2P() {
        return mP2P;
    }

    synchronized void setP2P(P2P p2p) {
        mP2P = p2p;
    }

    /**
     * Returns true when there is no link. On a successful P2P deinit it drops the link and clears
     * both weak references; on failure it keeps the link and returns false.
     */
    public boolean deinitialize() {
        boolean ret = true;

        P2P p2p = getP2P();
        if (p2p != null) {
            if (getP2P().deinitialize()) {
                setP2P(null);

                if(mAudioCallBack != null){
                    mAudioCallBack.clear();
                }
                
                if(mVideoCallBack != null){
                    mVideoCallBack.clear();
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

}
