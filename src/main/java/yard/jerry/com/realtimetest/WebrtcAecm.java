package yard.jerry.com.realtimetest;

public class WebrtcAecm {
    static {
        // A missing library is not caught here, so the first use of this class fails.
        System.loadLibrary("webrtc");
    }

    private static final int SAMPLE_RATE = 8000;

    /**
     * Create comes before init and init before config. At 8000 Hz, 10 ms is 80 samples.
     */
    public static void prepare(){
        CreateAecm();
        initAecm(SAMPLE_RATE);
        AecmSetConfig();
    }

    //创建
    public static native void CreateAecm();


    //初始化
    public static native int initAecm(int samplerate);


    //配置
    public static native int AecmSetConfig();

    /**
     * @param near        近端音(本地数据)
     * @param near_noisy  远端音(喇叭对象)
     * @param out          AECM处理后的音频
     * @param samples      采样数
     * @param milliseconds 毫秒数
     */
    public static native int AecmProcess(byte[] near, byte[] near_noisy, byte[] out, short samples, short milliseconds);

    public static native int FreeAecm();

    public static native  int BufferFarend(byte[] farend, int samples);


}
