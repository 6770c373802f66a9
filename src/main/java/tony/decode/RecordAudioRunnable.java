/*
 * Captures microphone audio at 8000 Hz as 16-bit mono in 640-byte reads, runs each block through
 * WebrtcAecm, and sends the result with netapi.SendTalkData. The constructor creates the
 * AudioRecord, setDevicehandle supplies the session, and run starts capture and loops. Blocks read
 * before a positive handle is set are discarded. An optional integer gain scales samples in place
 * before echo cancellation. stopRecord clears the loop flag, then blocks until run has stopped the
 * recorder and set the field to null.
 */
package tony.decode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;

import com.dalvevel.tony.smarthouse.util.LogUtil;

import tony.netsdk.netapi;

import yard.jerry.com.realtimetest.WebrtcAecm;

public class RecordAudioRunnable extends Thread{

    /**
     * One buffer reused for every read. Amplification rewrites it in place.
     */
    byte[] inPCMBuf =new byte[640];
    AcousticEchoCanceler acousticEchoCanceler;
    /**
     * Asks for twice the platform's minimum buffer size for this rate and format.
     */
    public RecordAudioRunnable(){
        int nMinBufSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, nMinBufSize * 2);
    }

    boolean isRun =  false;
    private AudioRecord m_AudioRecord = null;
    private int cashLen = 0;
    private long m_handleSession = 0;
    /**
     * Integer gain from 1 to 9. At 1, amplification is skipped.
     */
    private int soundSize = 1;

    /**
     * Scales little-endian 16-bit samples; other sample widths leave Data2 untouched. A sample
     * that overflows is clipped, for example 20000 * 2 gives 32767. Always returns 0.
     */
    public int amplifyPCMData(byte[] pData, int nLen, byte[] Data2, int nBitsPerSample, float multiple) {

        int nCur = 0;
        while (16 == nBitsPerSample && nCur < nLen) {
            short volum = getShort(pData, nCur);
            volum = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, volum * multiple));

            Data2[nCur]     = (byte) (volum & 0xFF);
            Data2[nCur + 1] = (byte) ((volum >> 8) & 0xFF);

            nCur += 2;
        }

        return 0;
    }
    /**
     * Builds a little-endian signed sample: the low byte is masked and the high byte keeps its
     * sign. Bytes 0x10, 0xFF give 0xFF10, which is -240.
     */
    private short getShort(byte[] data, int start) {
        return (short) ((data[start] & 0xFF) | (data[start + 1] << 8));
    }


    int db = 10;
    private double factor = Math.pow(10d, db / 20d);

    public void setDevicehandle(long handle){
        m_handleSession = handle;
    }

    /**
     * Values outside 1 to 9, such as 0 or 10, are ignored and the previous gain stays.
     */
    public void setSoundSize(int size){
        if(size > 0 && size < 10) {
            soundSize = size;
        }
    }

    public void run(){
        isRun = true;
        WebrtcAecm.prepare();
        boolean enabled = true;
        // Attaches the platform echo canceller to the recorder's session when the device offers
        // one. enabled becomes false only if creation fails.
        if (AcousticEchoCanceler.isAvailable() && m_AudioRecord != null) {
            if (acousticEchoCanceler == null) {

                acousticEchoCanceler = AcousticEchoCanceler.create(m_AudioRecord.getAudioSessionId());
                LogUtil.e("initAEC: ---->" + acousticEchoCanceler + "\t" + m_AudioRecord.getAudioSessionId());
                if (acousticEchoCanceler == null) {
                    LogUtil.e("initAEC: ----->AcousticEchoCanceler create fail.");
                    enabled = false;
                } else {

                    acousticEchoCanceler.setEnabled(true);
                }
            }
        }

        LogUtil.e("start Speak RecordAudio  recordState = " + m_AudioRecord.getState() + ",recordingState" + m_AudioRecord.getRecordingState());

        try {
            m_AudioRecord.startRecording();
        } catch (IllegalStateException e) {
            // The recorder did not initialise (e.g. no microphone permission): end the thread and
            // clear the field that stopRecord() waits for.
            e.printStackTrace();
            isRun = false;
            m_AudioRecord = null;
        }

        while (isRun) {
            LogUtil.e("nReadBytes Speak RecordAudio  recordState read");
            // Negative error codes and zero-length reads skip the block.
            int nReadBytes = m_AudioRecord.read(inPCMBuf, 0, 640);
            if (nReadBytes > 0 && m_handleSession > 0L) {
                byte[] data = new byte[640];

                if(soundSize != 1) {
                    // Amplifies the whole 640-byte buffer in place, even when the read returned
                    // fewer bytes.
                    amplifyPCMData(inPCMBuf, inPCMBuf.length, inPCMBuf, 16, soundSize);
                }


                if(enabled) {

                    // The processed audio goes into the fresh data array, and its first nReadBytes
                    // bytes are sent.
                    WebrtcAecm.AecmProcess(inPCMBuf, null, data, (short) 160, (short) 100);
                    int ret1 = netapi.SendTalkData(m_handleSession, data, nReadBytes);
                    LogUtil.e("nReadBytes sendData inPcmBuf ret: " + ret1 + ", m_handleSession: " + m_handleSession);
                } else {
                    WebrtcAecm.AecmProcess(inPCMBuf, null, data, (short) 160, (short) 100);
                    int ret = netapi.SendTalkData(m_handleSession, data, nReadBytes);
                    LogUtil.e("nReadBytes sendData inPcmBuf ret: " + ret + ", m_handleSession: " + m_handleSession);
                }

            }
        }

        // Setting the field to null is the signal that stopRecord() waits for.
        if (m_AudioRecord != null){
            m_AudioRecord.stop();
            m_AudioRecord = null;
        }


        WebrtcAecm.FreeAecm();
    }

    /**
     * Must be called from a thread other than the one running run. It polls every 200 ms until run
     * has set m_AudioRecord to null.
     */
    public void stopRecord(){
        isRun = false;
        if (acousticEchoCanceler != null) {
            acousticEchoCanceler.setEnabled(false);
            acousticEchoCanceler.release();
            acousticEchoCanceler = null;
        }

        while (m_AudioRecord != null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
