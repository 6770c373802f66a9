/*
 * Integer message types and result codes for the P2P commands. Most video, audio and power types
 * come in get/set pairs, and event listing uses a request/response pair. The station constants are
 * protobuf command indexes that ZRTAPI also passes as message types.
 */
package com.solvodor.zrt.p2p;

public class ZRTCommand {

    public final static int MSG_TYPE_VIDEO_GET_FRAME_RATE = 0x1001;
    public final static int MSG_TYPE_VIDEO_SET_FRAME_RATE = 0x1000;

    public final static int MSG_TYPE_VIDEO_GET_IRCUT = 0x1007;
    public final static int MSG_TYPE_VIDEO_SET_IRCUT = 0x1006;

    public final static int MSG_TYPE_VIDEO_GET_FLIP = 0x1005;
    public final static int MSG_TYPE_VIDEO_SET_FLIP = 0x1004;

    public final static int MSG_TYPE_VIDEO_GET_MIRROR = 0x1003;
    public final static int MSG_TYPE_VIDEO_SET_MIRROR = 0x1002;

    public final static int MSG_TYPE_VIDEO_RECORD_START = 0x1008;
    public final static int MSG_TYPE_VIDEO_RECORD_STOP = 0x1009;

    public final static int MSG_TYPE_AUDIO_GET_PLAY_VOL = 0x1101;
    public final static int MSG_TYPE_AUDIO_SET_PLAY_VOL = 0x1100;

    public final static int MSG_TYPE_POWER_GET_PIR = 0x1400;
    public final static int MSG_TYPE_POWER_SET_PIR = 0x1401;

    public final static int MSG_TYPE_STATUS_GET_DEV_INFO = 0x1200;

    public final static int MSG_TYPE_LISTEVENT_REQ = 0x318;
    public final static int MSG_TYPE_LISTEVENT_RESP = 0x319;

    public final static int MSG_TYPE_CLOSE_SESSION = 0x2000;

    /**
     * Result codes reuse the values of station command indexes: RESP_OK equals WAKEUP_CAM and
     * RESP_FAILED equals QUERY_STATUS, so these constants cannot appear together as labels in one
     * switch.
     */
    public final static int ZRT_SERVER_RESP_OK = 0x10001;
    
    public final static int ZRT_SERVER_RESP_FAILED = 0x20001;

    public final static int ZRT_STATION_QUERY_STATUS = 0x20001;
    
    public final static int ZRT_STATION_WAKEUP_CAM = 0x10001;
    
    public final static int ZRT_STATION_CMD_DELETE_CAM = 0x10003;
    
    public final static int ZRT_STATION_CLOSE_CAM = 0x10002;

}
