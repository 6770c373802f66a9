/*
 * Declares the Java side of a native device networking library: a class initializer loads the
 * jni_ipc library, and the static native methods then forward to it. Integer results can be
 * compared against the SDK_ERR constants, where zero means success and each failure kind has its
 * own negative code. CreateInstance returns a long, and the stream, audio, talk, parameter, record
 * search and download methods each take a long lLoginID as their first argument. The library
 * setup, network detection and device search methods take no such handle.
 */
package tony.netsdk;

public class netapi {
    /**
     * Codes run from 0 down to -33 with no gaps, so a result below -33 matches none of these
     * constants.
     */
    public static final int SDK_ERR_SUCCESS = 0;
    public static final int SDK_ERR_FAILURE = -1;
    public static final int SDK_ERR_PASS = -2;
    public static final int SDK_ERR_USER_NOT_EXIST = -3;
    public static final int SDK_ERR_ROOT_USER = -4;
    public static final int SDK_ERR_TOO_MANY_USER = -5;
    public static final int SDK_ERR_USER_ALREADY_EXIST = -6;
    public static final int SDK_ERR_NET_CFG = -7;
    public static final int SDK_ERR_PERMIT = -8;
    public static final int SDK_ERR_CONN_MAX = -9;
    public static final int SDK_ERR_CONN = -10;
    public static final int SDK_ERR_SEND = -11;
    public static final int SDK_ERR_RECV = -12;
    public static final int SDK_ERR_BUSY = -13;
    public static final int SDK_ERR_DATA = -14;
    public static final int SDK_ERR_CMD = -15;
    public static final int SDK_ERR_VER = -16;
    public static final int SDK_ERR_NO_DISK = -17;
    public static final int SDK_ERR_NO_FILE = -18;
    public static final int SDK_ERR_FLASH = -19;
    public static final int SDK_ERR_SET_SYSTIME = -20;
    public static final int SDK_ERR_SET_ENCODE_PARAM = -21;
    public static final int SDK_ERR_LOG_QUERY = -22;

    public static final int SDK_ERR_LOG_EMPTY = -23;
    public static final int SDK_ERR_LOG_DEL = -24;     //Delete Log Error

    public static final int SDK_ERR_UPGRADING = -25;
    public static final int SDK_ERR_UPGRADE_CHECK_HEAD = -26;
    public static final int SDK_ERR_UPGRADE_FILE_FIND = -27;
    public static final int SDK_ERR_UPGRADE = -28;
    public static final int SDK_ERR_UPGRADE_DOWNLOAD = -29;

    public static final int SDK_ERR_FIRMWARE_LATEST = -30;

    public static final int SDK_ERR_RECORDING = -31;  //disk is recording
    public static final int SDK_ERR_DISK_NEED_FORMAT = -32;  //disk need format

    public static final int SDK_ERR_HAVE_ONE_TALK = -33;   //already have one client talking

    static {
        try {
            // System.loadLibrary maps the name to a platform file, such as libjni_ipc.so on Linux
            // or Android, and must succeed before any native method here can run.
            System.loadLibrary("jni_ipc");
            System.out.println("<><><><><><><><>loadLibrary(jni_ipc)  sucess!!!!!!!!!!!!!!!!!");
        } catch (UnsatisfiedLinkError ule) {
            System.out.println("<><><><><><><><>loadLibrary(jni_ipc)," + ule.getMessage());
        }

    }

    /**
     * Public, mutable and shared by every caller in the process; it starts at 0 and, unlike the
     * codes above, is not final.
     */
    public static int ms_verAPI = 0;


    public static native int InitLib(String jsonConf);

    public static native int UnInitLib();

    public static native int NetworkDetect();

    public static native int SetCallBack(Object cb);

    public static native int SearchDeviceInit();

    public static native int SearchDevice();

    public static native int SetSearchCallBack(Object cb);

    public static native int SearchDeviceUninit();

    public static native long CreateInstance(String username, String password, String server_ip, int server_port, String server_name, int ds_record_overwrite);

    public static native int Start(long lLoginID);

    public static native int DestroyInstance(long lLoginID);

    public static native int StartAudio(long lLoginID, int enc_type);

    public static native int Stop(long lLoginID);

    public static native int StopAudio(long lLoginID);

    /**
     * GetParam and SetParam receive the buffer and its size separately, and nothing on the Java
     * side checks nParamSize against pParamData.length.
     */
    public static native int GetParam(long lLoginID, int nParamType, int nParam1, byte[] pParamData, int nParamSize);

    public static native int SetParam(long lLoginID, int nParamType, int nParam1, byte[] pParamData, int nParamSize);

    public static native int StartTalk(long lLoginID);

    /**
     * StopTalk and SendTalkData take the same lLoginID that was given to StartTalk.
     */
    public static native int StopTalk(long lLoginID);

    /**
     * As with the parameter calls, nBufSize travels apart from pBuf and is not checked against its
     * length here.
     */
    public static native int SendTalkData(long lLoginID, byte[] pBuf, int nBufSize);

    public static native int StartStream(long lLoginID, int nStreamChNo, int nStreamType);

    public static native int StartEx(long lLoginID, int nStreamChNo, int nSubType);

    public static native int StopStream(long lLoginID);

    /**
     * The search range is given as separate year, month, day, hour, minute and second values for its
     * first and last moment.
     */
    public static native int  SearchRecordFile(long lLoginID, int year1, int month1, int day1, int hour1, int min1, int sec1, int year2, int month2, int day2, int hour2, int min2, int sec2);

    public static native int  DownloadFile(long lLoginID, String pchFilename);

    public static native int  StopDownloadFile(long lLoginID);


}
