/*
 * Runs a two-way audio session. start() launches a PlayAudioRunnable for playback and a thread
 * that reads 8 kHz mono 16-bit microphone audio. That thread passes each frame through WebrtcAecm
 * and queues the result. Callers feed received audio with putPlayData and drain processed frames
 * with getFilterData, which returns null when the queue is empty. The soundOn and audioRecord
 * flags gate both paths at any time. stop() ends playback and waits for the record thread, and
 * release() frees the WebrtcAecm state that thread uses, so it belongs after stop().
 */
package com.solvodor.api;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.LinkedList;

import tony.decode.PlayAudioRunnable;
import yard.jerry.com.realtimetest.WebrtcAecm;

public class AudioPlayer {
    private static AudioPlayer instance;

    private final LinkedList<byte[]> filterData = new LinkedList<byte[]>();
    private PlayAudioRunnable playRunnable;
    private Thread recordThread;
    /**
     * These flags are volatile because the record thread and callers read them without holding the
     * lock.
     */
    private volatile boolean running;
    private volatile boolean soundOn;
    private volatile boolean audioRecord;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Both parameters are ignored; it only returns the singleton for chaining.
     */
    public AudioPlayer init(Context context, Object listener) {
        return this;
    }

    public synchronized void start(boolean playSound, boolean recordAudio) {
        // A start while already running is ignored, so the flags passed with it are not applied.
        if (running) {
            return;
        }
        running = true;
        soundOn = playSound;
        audioRecord = recordAudio;
        WebrtcAecm.prepare();
        playRunnable = new PlayAudioRunnable();
        playRunnable.start();
        recordThread = new Thread("AudioPlayerRecord") {
            @Override
            public void run() {
                record();
            }
        };
        recordThread.start();
    }

    private void record() {
        int minSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
        audioRecorder.startRecording();
        // 640 bytes hold 320 16-bit samples, which is 40 ms at 8 kHz.
        byte[] near = new byte[640];
        while (running) {
            int len = audioRecorder.read(near, 0, near.length);
            // Frames read while recording is paused are dropped, and a failed read with a length
            // of zero or less is skipped.
            if (len > 0 && audioRecord) {
                byte[] out = new byte[near.length];
                WebrtcAecm.AecmProcess(near, null, out, (short) 160, (short) 100);
                synchronized (filterData) {
                    // The queue has no size limit, so frames build up until getFilterData or
                    // pauseAudioRecord removes them.
                    filterData.add(out);
                }
            }
        }
        audioRecorder.stop();
        audioRecorder.release();
    }

    public byte[] getFilterData() {
        synchronized (filterData) {
            return filterData.pollFirst();
        }
    }

    public void putPlayData(byte[] data, int len) {
        // The field is read once into a local, so a concurrent stop() that sets it to null can't
        // take effect between the check and the call.
        PlayAudioRunnable player = playRunnable;
        if (soundOn && player != null) {
            player.addData(data, len);
        }
    }

    public void soundOn() {
        soundOn = true;
    }

    public void soundOff() {
        soundOn = false;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void resumeAudioRecord() {
        audioRecord = true;
    }

    public void pauseAudioRecord() {
        audioRecord = false;
        // Clearing discards frames queued before the pause, so they aren't returned after
        // resuming.
        synchronized (filterData) {
            filterData.clear();
        }
    }

    public boolean isAudioRecord() {
        return audioRecord;
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        playRunnable.stopPlay();
        playRunnable = null;
        try {
            // join waits for record() to leave its loop and release the recorder. The loop exits
            // only after its current read returns.
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recordThread = null;
    }

    public synchronized void release() {
        synchronized (filterData) {
            filterData.clear();
        }
        WebrtcAecm.FreeAecm();
    }
}
