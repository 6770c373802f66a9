/*
 * Plays one live camera stream: OpenGL ES 2.0 draws its decoded YUV frames, and an AudioTrack
 * plays its PCM. The view can also record locally, save a JPEG snapshot and send microphone audio
 * back. bindCid opens the stream and starts a play thread that polls Media for planes and audio;
 * each new frame triggers requestRender, and the GL thread uploads the planes and converts them to
 * RGB in the fragment shader. frameLock guards the planes and size shared by the play thread, the
 * GL thread and takeCapture, while the view's monitor serializes stream, recording and
 * reverse-audio changes.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLMediaView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    /**
     * Luminance textures put each byte in the red channel. The math is the floating-point form of
     * the integer conversion in takeCapture.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D tex_y;\n"
            + "uniform sampler2D tex_u;\n"
            + "uniform sampler2D tex_v;\n"
            + "void main() {\n"
            + "  float y = 1.164 * (texture2D(tex_y, vTexCoord).r - 0.0625);\n"
            + "  float u = texture2D(tex_u, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(tex_v, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
            + "}\n";
    /**
     * A full-screen quad in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * V is flipped so that the first image row, stored at v=0, appears at the top of the screen.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    /**
     * Size of each microphone read: 640 bytes is 320 16-bit samples. It is also the floor used
     * when sizing the AudioRecord buffer.
     */
    private static final int REV_AUDIO_BYTES = 640;

    protected long cid;
    private int camIndex;
    private boolean autoOpen = true;
    /**
     * 0 means no stream is open; closeStream and startRecordVideo both test this value.
     */
    private volatile long streamId;
    /**
     * Nulled by closeStream, which also ends the play loop on its next pass.
     */
    private volatile MediaDataDesc desc;
    private Thread playThread;
    private Thread revAudioThread;
    private long revStreamId;
    private volatile boolean soundOn;
    private volatile boolean sendRevAudio;
    private boolean recording;
    /**
     * RGBA in the range 0 to 1, as glClearColor expects.
     */
    private float[] background = {0f, 0f, 0f, 1f};

    private final Object frameLock = new Object();
    private int videoWidth;
    private int videoHeight;
    /**
     * These arrays are null until the stream reports a positive width. Y holds w*h bytes, and U
     * and V hold w*h/4 each; at 640x480 that is 307200 and 76800.
     */
    private byte[] yData;
    private byte[] uData;
    private byte[] vData;
    private int program;
    private final int[] textures = new int[3];

    public GLMediaView(Context context) {
        super(context);
        // The client version has to be set before setRenderer. WHEN_DIRTY draws only after
        // requestRender.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Takes effect on the next bindCid.
     */
    public void autoOpenLiveVideo(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    /**
     * Example: 255,128,0,255 becomes 1.0, about 0.502, 0 and 1.0. requestRender repaints even when
     * no frame is arriving.
     */
    public void setBackgroundColor(int red, int green, int blue, int alpha) {
        background = new float[]{red / 255f, green / 255f, blue / 255f, alpha / 255f};
        requestRender();
    }

    /**
     * Closes any earlier stream first, so at most one stream and play thread exist. With autoOpen
     * off, only cid and camIndex change, so recording and reverse audio stay unavailable.
     */
    public synchronized void bindCid(long cid, int camIndex) {
        closeStream();
        this.cid = cid;
        this.camIndex = camIndex;
        if (autoOpen) {
            final Media media = Viewer.getViewer().getMedia();
            final long id = media.openLiveStream(cid, camIndex, 0, 0);
            streamId = id;
            // The width may still be 0 here; the play loop keeps re-querying until it is known.
            desc = media.getStreamDesc(id);
            // The thread uses the local media and id, so it keeps polling the stream it was
            // started for.
            playThread = new Thread("GLMediaView") {
                @Override
                public void run() {
                    play(media, id);
                }
            };
            playThread.start();
        }
    }

    /**
     * Each pass allocates the planes or fetches a frame, lazily creates the AudioTrack, then
     * drains audio. It sleeps 10 ms only when neither video nor audio arrived.
     */
    private void play(Media media, long id) {
        AudioTrack track = null;
        byte[] pcm = new byte[4096];
        while (!Thread.currentThread().isInterrupted()) {
            boolean got = false;
            // Snapshot of the field, because closeStream may null it concurrently.
            MediaDataDesc d = desc;
            if (d == null) {
                break;
            }
            if (yData == null) {
                if (d.getVideoWidth() > 0) {
                    // Allocated under the lock, so readers never see a size that disagrees with
                    // the buffers.
                    synchronized (frameLock) {
                        videoWidth = d.getVideoWidth();
                        videoHeight = d.getVideoHeight();
                        yData = new byte[videoWidth * videoHeight];
                        uData = new byte[videoWidth * videoHeight / 4];
                        vData = new byte[videoWidth * videoHeight / 4];
                    }
                } else {
                    desc = media.getStreamDesc(id);
                }
            } else {
                // Decoding happens under the lock, so the GL thread never uploads a half-written
                // frame.
                synchronized (frameLock) {
                    got = media.getVideoDecodedData(id, yData, uData, vData) > 0;
                }
                if (got) {
                    requestRender();
                }
            }
            if (track == null && d.getSampRate() > 0) {
                // The buffer is twice the platform minimum for this rate and layout.
                int channel = d.getChannel() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                int size = AudioTrack.getMinBufferSize(d.getSampRate(), channel, AudioFormat.ENCODING_PCM_16BIT);
                track = new AudioTrack(AudioManager.STREAM_MUSIC, d.getSampRate(), channel,
                        AudioFormat.ENCODING_PCM_16BIT, size * 2, AudioTrack.MODE_STREAM);
                track.play();
            }
            // Audio is read on every pass; while sound is off, or before the track exists, the PCM
            // is discarded.
            int len = media.getAudioDecodedData(id, pcm);
            if (len > 0) {
                got = true;
                if (soundOn && track != null) {
                    track.write(pcm, 0, len);
                }
            }
            if (!got) {
                try {
                    // Catching the interrupt clears the flag, so the loop has to break here rather
                    // than rely on its condition.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (track != null) {
            track.stop();
            track.release();
        }
    }

    /**
     * Callers hold the view monitor. Reverse audio and recording stop first, and the play thread
     * is joined before the native close, so nothing polls a closed ID. Clearing the planes
     * afterwards makes onDrawFrame show only the background.
     */
    private void closeStream() {
        if (streamId == 0) {
            return;
        }
        stopSendRevAudio();
        stopRecordVideo();
        // Interrupting wakes the play thread from its sleep.
        playThread.interrupt();
        try {
            playThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playThread = null;
        Viewer.getViewer().getMedia().closeStream(streamId);
        streamId = 0;
        desc = null;
        synchronized (frameLock) {
            yData = null;
            uData = null;
            vData = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Takes the same monitor as bindCid, so a detach cannot overlap a rebind.
        synchronized (this) {
            closeStream();
        }
        super.onDetachedFromWindow();
    }

    public synchronized boolean isRecordingVideo() {
        return recording;
    }

    public synchronized boolean startRecordVideo(String path) {
        // Requires an open stream. A failed native start leaves recording false.
        if (!recording && streamId != 0) {
            recording = Viewer.getViewer().getMedia().startLocalRecord(streamId, path);
        }
        return recording;
    }

    public synchronized boolean stopRecordVideo() {
        if (!recording) {
            return false;
        }
        // The flag is cleared before the native stop call; the method returns that call's result.
        recording = false;
        return Viewer.getViewer().getMedia().stopLocalRecord(streamId);
    }

    /**
     * Converts the current planes with the same integer math as YUV2RGB, holding frameLock so the
     * play thread cannot overwrite them mid-conversion. Compression and the file write happen
     * outside the lock. Returns false when no frame buffers exist yet.
     */
    public boolean takeCapture(String path) {
        Bitmap bitmap;
        synchronized (frameLock) {
            if (yData == null) {
                return false;
            }
            int[] argb = new int[videoWidth * videoHeight];
            for (int j = 0; j < videoHeight; j++) {
                for (int i = 0; i < videoWidth; i++) {
                    int c = (yData[j * videoWidth + i] & 0xff) - 16;
                    // Chroma index for pixel (3,5) at width 640 is 2*320+1 = 641.
                    int d = (uData[(j / 2) * (videoWidth / 2) + i / 2] & 0xff) - 128;
                    int e = (vData[(j / 2) * (videoWidth / 2) + i / 2] & 0xff) - 128;
                    int r = Math.max(0, Math.min(255, (298 * c + 409 * e + 128) >> 8));
                    int g = Math.max(0, Math.min(255, (298 * c - 100 * d - 208 * e + 128) >> 8));
                    int b = Math.max(0, Math.min(255, (298 * c + 516 * d + 128) >> 8));
                    argb[j * videoWidth + i] = 0xff000000 | r << 16 | g << 8 | b;
                }
            }
            bitmap = Bitmap.createBitmap(argb, videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        }
        // Writes JPEG at quality 90. The stream is closed automatically, and the bitmap is
        // recycled on every path.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Takes effect at the play loop's next audio chunk.
     */
    public void soundOn() {
        soundOn = true;
    }

    public void soundOff() {
        soundOn = false;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Needs the stream's description, because its rate and channel count configure both the native
     * reverse stream and the microphone. Does nothing if already sending or if no stream is open.
     */
    public synchronized void startSendRevAudio() {
        final MediaDataDesc d = desc;
        if (sendRevAudio || d == null) {
            return;
        }
        final Media media = Viewer.getViewer().getMedia();
        media.setRevAudioStreamProperty(d);
        // Kept so that stopSendRevAudio can close this stream.
        revStreamId = media.startRevAudioStream(cid);
        sendRevAudio = true;
        revAudioThread = new Thread("GLMediaViewRevAudio") {
            @Override
            public void run() {
                int channel = d.getChannel() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
                int size = AudioRecord.getMinBufferSize(d.getSampRate(), channel, AudioFormat.ENCODING_PCM_16BIT);
                // The buffer is twice the larger of the platform minimum and one 640-byte read.
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, d.getSampRate(), channel,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(size, REV_AUDIO_BYTES) * 2);
                record.startRecording();
                byte[] buf = new byte[REV_AUDIO_BYTES];
                // The volatile flag is checked between reads, so a stop takes effect once the
                // current read returns.
                while (sendRevAudio) {
                    int len = record.read(buf, 0, buf.length);
                    if (len > 0) {
                        media.writeRevAudioStreamData(buf, len);
                    }
                }
                record.stop();
                record.release();
            }
        };
        revAudioThread.start();
    }

    public synchronized void stopSendRevAudio() {
        if (!sendRevAudio) {
            return;
        }
        // Clearing the flag and joining ensures the recorder is released before the reverse stream
        // is stopped.
        sendRevAudio = false;
        try {
            revAudioThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        revAudioThread = null;
        Viewer.getViewer().getMedia().stopRevAudioStream(revStreamId);
    }

    public boolean isSendRevAudio() {
        return sendRevAudio;
    }

    /**
     * Rebuilds the program and the three plane textures whenever a surface is created.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Alignment 1 lets rows that are not multiples of 4 upload correctly; at width 642 a
        // chroma row is 321 bytes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stretches the video over the whole view with no aspect-ratio correction.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears to the background on every draw, so an empty view shows only that color.
        GLES20.glClearColor(background[0], background[1], background[2], background[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (frameLock) {
            if (yData == null) {
                return;
            }
            GLES20.glUseProgram(program);
            byte[][] planes = {yData, uData, vData};
            String[] names = {"tex_y", "tex_u", "tex_v"};
            for (int i = 0; i < 3; i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                // Re-uploads each plane in full; U and V are half width and half height.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, i == 0 ? videoWidth : videoWidth / 2,
                        i == 0 ? videoHeight : videoHeight / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE,
                        ByteBuffer.wrap(planes[i]));
                // Points each sampler at texture unit i, matching glActiveTexture above.
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
            }
        }
        // The vertex setup is outside the lock because it touches no frame data.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, floats(VERTICES));
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, floats(TEX_COORDS));
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int loadShader(int type, String source) {
        // Returns the shader handle for attaching to the program.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floats(float[] values) {
        // GL needs a direct buffer in native byte order; position 0 makes GL read from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
