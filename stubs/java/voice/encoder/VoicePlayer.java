// Stand-in for the sound-wave pairing player: plays each DataEncoder symbol as a 50 ms sine tone at freqs[symbol] through AudioTrack.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {
    public static final int TONE_MS = 50;
    private final int sampleRate;
    private int[] freqs;
    private volatile boolean stopped = true;
    private Thread thread;

    public VoicePlayer(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public void play(final int[] symbols, final int times, final int intervalMs) {
        stopped = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int samples = sampleRate * TONE_MS / 1000;
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, samples * 2 * 4, AudioTrack.MODE_STREAM);
                track.play();
                try {
                    for (int t = 0; t < times && !stopped; t++) {
                        for (int i = 0; i < symbols.length && !stopped; i++) {
                            byte[] tone = tone(freqs[symbols[i]], samples);
                            track.write(tone, 0, tone.length);
                        }
                        Thread.sleep(intervalMs);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    track.stop();
                    track.release();
                    stopped = true;
                }
            }
        });
        thread.start();
    }

    private byte[] tone(int freq, int samples) {
        byte[] pcm = new byte[samples * 2];
        int fade = samples / 10;
        for (int i = 0; i < samples; i++) {
            double gain = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            short v = (short) (Math.sin(2 * Math.PI * freq * i / sampleRate) * 0.8 * Short.MAX_VALUE * gain);
            pcm[i * 2] = (byte) v;
            pcm[i * 2 + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
