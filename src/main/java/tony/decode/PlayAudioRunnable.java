/*
 * Plays 16-bit mono PCM at 8000 Hz on its own thread. addData queues copies of incoming chunks,
 * and run waits until more than two are queued before creating and starting an AudioTrack. Each
 * chunk is written in 640-byte pieces, every piece is also handed to WebrtcAecm as the far-end
 * signal, and playafter is then called with the chunk. stopPlay ends the loop, after which the
 * same thread releases the track and discards the queue. Separate helpers open or close a
 * recording file and change or restore equalizer band levels on the track's audio session.
 */
package tony.decode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.Equalizer;
import android.os.Environment;

import com.dalvevel.tony.smarthouse.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import yard.jerry.com.realtimetest.WebrtcAecm;

public class PlayAudioRunnable extends Thread {
    /**
     * Read and changed under the object lock by addData and run. It becomes null when run ends,
     * after which addData drops incoming data.
     */
    LinkedList<byte[]> listData = new LinkedList<byte[]>();
    /**
     * Scratch buffer, reused for every 640-byte piece written to the track.
     */
    byte[] pPCMAudio = new byte[640];
    /**
     * True until the first chunk is taken. While true, playback waits for a backlog of three
     * chunks.
     */
    boolean bFirst = true;

    /**
     * run loops while this is true, and stopPlay clears it.
     */
    boolean isPlaying = true;
    /**
     * Mirrors the last status passed to setRecrodState.
     */
    boolean recordStatus = false;

    private AudioTrack m_AudioTrack = null;
    private boolean m_bInitAudio = false;

    private Equalizer mEqualizer;
    private File audioFile;
    private FileOutputStream audioStream;

    private String dirName = null;

    /**
     * Copies the first nodeSizeInBytes bytes, so the caller may reuse node afterwards. A size
     * larger than node makes arraycopy throw.
     */
    public void addData(byte[] node, int nodeSizeInBytes){
        synchronized (this) {
            if (listData != null) {
                byte[] bytNode = new byte[nodeSizeInBytes];
                System.arraycopy(node, 0, bytNode, 0, nodeSizeInBytes);
                listData.add(bytNode);
            }
        }
    }

    public interface PlayAudioInterface {
        void playafter(byte[] pcm);
        void playBerfor(byte[] pcm);
    }

    private boolean mEqualizerEnable = false;
    private short mEqualizer0 = 0;
    private short mEqualizer1 = 1;
    private short mEqualizer2 = 2;
    private short mEqualizer3 = 3;
    private short mEqualizer4 = 4;

    private PlayAudioInterface pai = null;

    public void setInterface(PlayAudioInterface pai){
        this.pai = pai;
    }

    public void setBackupDirName(String dirName) {
        this.dirName = dirName;
    }

    /**
     * true opens .record.pcm under the external storage directory plus dirName, creating the
     * parent folders. false flushes and closes the stream. An IOException is only logged, and
     * recordStatus is updated either way.
     */
    public void setRecrodState(boolean status){

        synchronized (this) {
            if(status) {
                try {
                    String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String dir = sdcard + "/" + dirName;
                    audioFile = new File(dir, ".record.pcm");
                    if (!audioFile.exists()) {
                        audioFile.getParentFile().mkdirs();
                        audioFile.createNewFile();
                    }
                    // FileOutputStream without append mode truncates an existing file.
                    audioStream = new FileOutputStream(audioFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if(audioStream != null) {
                        audioStream.flush();
                        audioStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            recordStatus = status;
        }
    }

    /**
     * Needs m_AudioTrack to exist, because the equalizer attaches to its audio session. It saves
     * the enabled state and the levels of bands 0 to 4, then sets each band as an offset in
     * millibels above the lowest allowed level. For example, with a minimum of -1500, band 2
     * becomes 1000.
     */
    private void setupEqualizeFx() {
        mEqualizer = new Equalizer(0, m_AudioTrack.getAudioSessionId());
        mEqualizerEnable = mEqualizer.getEnabled();
        mEqualizer.setEnabled(true);
        short minLevel = mEqualizer.getBandLevelRange()[0];

        mEqualizer0 = mEqualizer.getBandLevel((short) 0);
        mEqualizer1 = mEqualizer.getBandLevel((short) 1);
        mEqualizer2 = mEqualizer.getBandLevel((short) 2);
        mEqualizer3 = mEqualizer.getBandLevel((short) 3);
        mEqualizer4 = mEqualizer.getBandLevel((short) 4);

        mEqualizer.setBandLevel((short) 0, (short) (minLevel + 0));
        mEqualizer.setBandLevel((short) 1, (short) (minLevel + 200));
        mEqualizer.setBandLevel((short) 2, (short) (minLevel + 2500));
        mEqualizer.setBandLevel((short) 3, (short) (minLevel + 1000));
        mEqualizer.setBandLevel((short) 4, (short) (minLevel + 0));
    }

    /**
     * Restores the saved state and levels. The null check lets it run even if setup never
     * happened.
     */
    private void unSetupEqualizeFx() {
        if (mEqualizer == null) {
            return;
        }
        mEqualizer.setEnabled(mEqualizerEnable);
        mEqualizer.setBandLevel((short) 0, mEqualizer0);
        mEqualizer.setBandLevel((short) 1, mEqualizer1);
        mEqualizer.setBandLevel((short) 2, mEqualizer2);
        mEqualizer.setBandLevel((short) 3, mEqualizer3);
        mEqualizer.setBandLevel((short) 4, mEqualizer4);

        mEqualizer = null;
    }

    /**
     * Always builds a mono, 16-bit streaming track with the smallest buffer the platform allows;
     * nChannel and nBits do not change the format. It returns false if a track already exists or
     * the parameters are rejected.
     */
    public synchronized boolean initAudioDev(int nSampleRate, int nChannel, int nBits) {
        int nBufSize = 0;
        boolean bRet = true;

        if (m_bInitAudio) {
            return false;
        }

        int nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int nAudioFormat = AudioFormat.ENCODING_PCM_16BIT;


        nBufSize = AudioTrack.getMinBufferSize(nSampleRate, nChannelConfig, nAudioFormat);
        // getMinBufferSize returns these negative codes for unsupported rates or formats.
        if (nBufSize == AudioTrack.ERROR_BAD_VALUE || nBufSize == AudioTrack.ERROR){
            return false;
        }

        try{
            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRate, nChannelConfig,
                    nAudioFormat, nBufSize, AudioTrack.MODE_STREAM);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            bRet = false;
            return bRet;
        }
        m_AudioTrack.play();

        m_bInitAudio = true;

        return bRet;
    }

    public synchronized void deinitAudioDev() {
        if (!m_bInitAudio) {
            return;
        }

        if (m_AudioTrack != null) {
            m_AudioTrack.stop();
            m_AudioTrack.release();
            m_AudioTrack = null;
        }
        m_bInitAudio = false;
    }

    /**
     * Resets the flags at thread start, so the first chunk after start() sets up the audio device
     * again.
     */
    private void prepare() {
        synchronized (this) {
            isPlaying = true;
            bFirst = true;
            m_bInitAudio = false;
        }
    }

    public void run()
    {
        prepare();

        LogUtil.e("zg audio run 111111");

        while (isPlaying) {
            LogUtil.e("zg test");
            if (listData != null) {
                // Pre-buffering: with chunks arriving one at a time, the first one is played only
                // once the third has been queued.
                if (listData.size() <= 2 && bFirst) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e("zg test 1111");
                    byte[] bytAudioData = null;

                    // The lock keeps removal from overlapping addData on another thread.
                    synchronized (this) {
                        if(listData.size() > 0) {
                            bytAudioData = listData.get(0);
                            listData.removeFirst();
                        }
                    }

                    if(bytAudioData != null) {
                        if (bFirst) {
                            bFirst = false;
                            LogUtil.e(this, "zg bFirst = " + bFirst);
                            // The rate is fixed at 8000 Hz. The 2, 2 arguments do not affect the
                            // track format.
                            boolean bRet = initAudioDev(8000, 2, 2);
                            if(bRet) {
                                LogUtil.e("zg bRet = " + bRet);
                                m_AudioTrack.play();
                            }
                        }

                        // The session handle and codec id are passed as 0 and are not read by
                        // myDoAudioData.
                        myDoAudioData(0, 0, bytAudioData, bytAudioData.length);

                        if (pai != null){
                            pai.playafter(bytAudioData);
                        }
                    } else {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        // Cleanup runs on the playback thread once stopPlay has ended the loop.
        isPlaying = false;
        deinitAudioDev();

        listData.clear();
        listData = null;
        pai = null;
    }

    /**
     * Only clears the flag. The loop finishes its current pass before the track is released.
     */
    public void stopPlay() {
        synchronized (this) {
            isPlaying = false;
            LogUtil.e(this,"stopPlay Audio isPlaying = " + isPlaying);
        }
    }

    /**
     * Writes only whole 640-byte pieces. For example, 1500 bytes gives two pieces (1280 bytes),
     * and the last 220 bytes are not played. Each piece goes to the echo canceller's far-end
     * buffer before the track. A failed write is logged and the next piece is still tried.
     */
    private void myDoAudioData(long handleSession, int nCodecID, byte[] bytAudioData, int nAudioDataSize)
    {
        long nPlayOffset = 0;

        for (int i = 0; i < nAudioDataSize/640; i++) {
            System.arraycopy(bytAudioData, (int)nPlayOffset, pPCMAudio, 0, 640);
            int nDataSize = 640;

            try {
                LogUtil.e("zg write pcmAudio");
                WebrtcAecm.BufferFarend(pPCMAudio, pPCMAudio.length / 4);
                long time = System.currentTimeMillis();
                m_AudioTrack.write(pPCMAudio, 0, nDataSize);
                LogUtil.e("time: " + (System.currentTimeMillis() - time) + ", 640");
            } catch(Exception e) {
                LogUtil.e(this, "zg write failed");
            }

            nPlayOffset += 640;
        }
    }
}
