/*
 * Draws video frames from a SurfaceTexture onto a GLSurfaceView with GLES 2.0. Frames are scaled
 * to fit the view's aspect ratio and can be zoomed and panned. A decoder writes into the texture
 * returned by createSurfaceTexture; on the GL thread onDrawFrame attaches it, latches the newest
 * frame and draws a full-screen quad. UI-thread setters change scale, offset and capture requests,
 * which the GL thread reads on the next frame. A capture request makes the next drawn frame be
 * read back, flipped, optionally shrunk and saved as a JPEG, after which the listener gets the
 * file name.
 */
package com.dalvevel.tony.smarthouse.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.dalvevel.tony.smarthouse.util.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TestRenderer implements GLSurfaceView.Renderer {

    public interface ScreenCaptureListener {
        void onCaptured(String fileName);
    }

    /**
     * The vertex stage applies the zoom/pan/fit matrix to positions and the SurfaceTexture
     * transform to texture coordinates; the fragment stage samples the external OES texture that
     * SurfaceTexture provides.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMatrix * aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    /**
     * A full-screen quad in triangle-strip order: (-1,-1), (1,-1), (-1,1), (1,1), with the texture
     * corners below in the same order.
     */
    private static final float[] VERTICES = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

    private final FloatBuffer vertexBuffer = buffer(VERTICES);
    private final FloatBuffer texBuffer = buffer(TEX_COORDS);
    private final float[] texMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    private SurfaceTexture surfaceTexture;
    private boolean attached;
    private int program;
    private int textureId;
    /**
     * The view size starts at 1 so the divisions in setScale, setTrans and updateMatrix cannot
     * divide by zero before onSurfaceChanged.
     */
    private int viewWidth = 1, viewHeight = 1;
    private int videoWidth, videoHeight;
    /**
     * Written from other threads and read on the GL thread each frame; volatile makes the change
     * visible there.
     */
    private volatile boolean bePlaying;

    private float scale = 1f;
    private float offsetX, offsetY;

    /**
     * Set on the caller's thread and cleared on the GL thread after saving; its volatile write
     * also publishes captureThumb and captureSize, which setCapture assigns before it.
     */
    private volatile String captureFile;
    private boolean captureThumb;
    private int captureSize;
    private ScreenCaptureListener listener;

    public TestRenderer(Context context) {
        android.opengl.Matrix.setIdentityM(texMatrix, 0);
    }

    /**
     * Created detached, with no texture bound, because this may run off the GL thread; onDrawFrame
     * attaches it to textureId on the GL thread.
     */
    public synchronized SurfaceTexture createSurfaceTexture() {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(false);
            attached = false;
        }
        return surfaceTexture;
    }

    public synchronized void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public void setBePlaying(boolean bePlaying) {
        this.bePlaying = bePlaying;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setListener(ScreenCaptureListener listener) {
        this.listener = listener;
    }

    public void setCapture(String fileName, boolean thumb, int size) {
        captureThumb = thumb;
        captureSize = size;
        captureFile = fileName;
    }

    /**
     * Keeps the last size passed to setCapture, so a thumbnail needs that size set earlier to be
     * resized.
     */
    public void capture(String fileName, boolean thumb) {
        setCapture(fileName, thumb, captureSize);
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Zooms about a touch point: the pixel is turned into GL coordinates and the offset is changed
     * so the content under it stays fixed. View 1000x800, touch (750,200): cx = 0.5, cy = 0.5.
     * From scale 1 to 2 with offset 0, offsetX = 0.5 - 0.5*2 = -0.5, and the content point 0.5 is
     * still drawn at -0.5 + 2*0.5 = 0.5.
     */
    public void setScale(float newScale, float centerX, float centerY) {
        float cx = 2f * centerX / viewWidth - 1f;
        float cy = 1f - 2f * centerY / viewHeight;
        offsetX = cx - (cx - offsetX) * newScale / scale;
        offsetY = cy - (cy - offsetY) * newScale / scale;
        scale = newScale;
    }

    /**
     * Sets an absolute offset from pixels; a full view width gives 2, the whole GL range. Unlike
     * the float overload, it does not clamp.
     */
    public void setTrans(int x, int y) {
        offsetX = 2f * x / viewWidth;
        offsetY = 2f * y / viewHeight;
    }

    /**
     * Adds a pixel drag to the offset and clamps it, so panning stops at the scaled bounds.
     */
    public void setTrans(float dx, float dy) {
        offsetX += 2f * dx / viewWidth;
        offsetY += 2f * dy / viewHeight;
        scaleOver();
    }

    /**
     * Limits the offset to ±(scale - 1) on each axis: at scale 2 it stays within -1..1, and at
     * scale 1 it is forced to 0.
     */
    public void scaleOver() {
        float max = scale - 1f;
        offsetX = Math.max(-max, Math.min(max, offsetX));
        offsetY = Math.max(-max, Math.min(max, offsetY));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = createProgram();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        attached = false;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Locks against release and createSurfaceTexture, so the texture cannot be released or
        // replaced while it is being attached or updated.
        synchronized (this) {
            // Returns after the clear, so the view shows black while not playing or when no
            // texture exists.
            if (!bePlaying || surfaceTexture == null) {
                return;
            }
            if (!attached) {
                surfaceTexture.attachToGLContext(textureId);
                attached = true;
            }
            // Latches the newest decoded frame into the texture and takes the matching transform
            // for the texture coordinates.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
        }
        updateMatrix();
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // Reads back right after drawing, before the buffer swap, so the saved image is the frame
        // just rendered; clearing the field makes each request save once.
        if (captureFile != null) {
            saveFrame(captureFile);
            captureFile = null;
        }
    }

    /**
     * Fits the video inside the view without stretching. For 1920x1080 video (ratio 1.78) in a
     * 1080x1080 view (ratio 1), fitY = 1/1.78 = 0.5625, so the image fills the width with bars
     * above and below. The translate comes before the scale, so the offset is applied in unscaled
     * GL coordinates.
     */
    private void updateMatrix() {
        float fitX = 1f, fitY = 1f;
        if (videoWidth > 0 && videoHeight > 0) {
            float videoRatio = (float) videoWidth / videoHeight;
            float viewRatio = (float) viewWidth / viewHeight;
            if (videoRatio > viewRatio) {
                fitY = viewRatio / videoRatio;
            } else {
                fitX = videoRatio / viewRatio;
            }
        }
        android.opengl.Matrix.setIdentityM(mvpMatrix, 0);
        android.opengl.Matrix.translateM(mvpMatrix, 0, offsetX, offsetY, 0f);
        android.opengl.Matrix.scaleM(mvpMatrix, 0, scale * fitX, scale * fitY, 1f);
    }

    private void saveFrame(String fileName) {
        // Four bytes per pixel, read as RGBA, match the byte layout that copyPixelsFromBuffer
        // expects for ARGB_8888.
        ByteBuffer pixels = ByteBuffer.allocateDirect(viewWidth * viewHeight * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap frame = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        // GL rows start at the bottom, so the image is flipped vertically to be upright.
        flip.preScale(1f, -1f);
        if (captureThumb && captureSize > 0) {
            // Both axes use the width ratio to keep the aspect: a 1280x720 view with size 320
            // gives factor 0.25 and a 320x180 picture.
            flip.postScale((float) captureSize / viewWidth, (float) captureSize / viewWidth);
        }
        Bitmap picture = Bitmap.createBitmap(frame, 0, 0, viewWidth, viewHeight, flip, true);
        // Both bitmaps are recycled whether or not the write succeeds, and the listener is called
        // only after a successful save.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil.e("TestRenderer", "capture failed: " + e);
            return;
        } finally {
            frame.recycle();
            picture.recycle();
        }
        if (listener != null) {
            listener.onCaptured(fileName);
        }
    }

    private static int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * glVertexAttribPointer needs a direct buffer in native byte order; each float takes 4 bytes,
     * and the position is reset to 0 so GL reads from the first value.
     */
    private static FloatBuffer buffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }
}
