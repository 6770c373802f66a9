/*
 * Draws planar YUV frames with OpenGL ES 2.0, converting them to RGB in the fragment shader, and
 * keeps the fit, zoom and pan state of the picture. setVideoDimension supplies the frame size and
 * setDataPoint the plane arrays, while the GL thread calls onSurfaceChanged and onDrawFrame.
 * changeDisplayWH, changeOffset and changeMaxOrMin adjust the view. All of them share
 * displayWidth, displayHeight and offsetX/Y under the object lock, and fit resets these to the
 * largest whole picture that fits, centred.
 */
package com.solvodor.zrt.player.video.impl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
	private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";
	/**
	 * Centres chroma on 0.5 and rescales luma before a fixed YUV-to-RGB mix. Each plane is a
	 * one-channel luminance texture, so only .r is read.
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
	private static final float[] VERTICES = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	/**
	 * t runs opposite to the vertex y, so the first uploaded row (t = 0) lands at the top and the
	 * frame is not drawn upside down.
	 */
	private static final float[] TEX_COORDS = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };
	private static final int MAX_ZOOM = 4;

	private int program;
	private int[] textures = new int[3];
	private int screenWidth;
	private int screenHeight;
	private int videoWidth;
	private int videoHeight;
	private int displayWidth;
	private int displayHeight;
	/**
	 * Pan in screen pixels from the centre, positive to the right and downward.
	 */
	private int offsetX;
	private int offsetY;
	private byte[] yData;
	private byte[] uData;
	private byte[] vData;

	public GLFrameRenderer(YUVSurfaceView view) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		// One texture per plane, bound to units 0, 1 and 2 in onDrawFrame; clamp-to-edge stops
		// linear filtering from wrapping around the edges.
		GLES20.glGenTextures(3, textures, 0);
		for (int texture : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		// Rows are tightly packed; with the default 4-byte alignment, a chroma width such as 90
		// would be read with row padding and skew.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		screenWidth = width;
		screenHeight = height;
		fit();
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		GLES20.glViewport(0, 0, screenWidth, screenHeight);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// The clear happens first, so the margins, and the whole screen before the first frame and
		// size arrive, stay black.
		if (yData == null || displayWidth == 0) {
			return;
		}
		// GL's viewport y grows upward, so offsetY is subtracted. A 1080x1920 screen with a
		// 1080x608 display and no offset gives a viewport at (0, 656).
		GLES20.glViewport(offsetX + (screenWidth - displayWidth) / 2, (screenHeight - displayHeight) / 2 - offsetY,
				displayWidth, displayHeight);
		GLES20.glUseProgram(program);
		byte[][] planes = { yData, uData, vData };
		String[] names = { "tex_y", "tex_u", "tex_v" };
		for (int i = 0; i < 3; i++) {
			// U and V planes are half the width and height, truncated for odd sizes (181 gives
			// 90); each array must hold at least w*h bytes.
			int w = i == 0 ? videoWidth : videoWidth / 2;
			int h = i == 0 ? videoHeight : videoHeight / 2;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(planes[i]));
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
		}
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, floats(VERTICES));
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, floats(TEX_COORDS));
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	public synchronized void setVideoDimension(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		fit();
	}

	public synchronized void setDataPoint(byte[] y, byte[] u, byte[] v) {
		yData = y;
		uData = u;
		vData = v;
	}

	public synchronized int getDisplayW() {
		return displayWidth;
	}

	public synchronized int getDisplayH() {
		return displayHeight;
	}

	public synchronized void changeDisplayWH(int focusX, int focusY, int width, int height) {
		int fitWidth = fitWidth();
		// Requests at or below the fitted width snap back to fit, so the picture never shrinks
		// below whole-picture size. A fitWidth of 0 means no size is known yet.
		if (fitWidth == 0 || width <= fitWidth) {
			fit();
			return;
		}
		// Caps the zoom at MAX_ZOOM times fit, and replaces the height as well so the aspect ratio
		// holds.
		if (width > fitWidth * MAX_ZOOM) {
			width = fitWidth * MAX_ZOOM;
			height = fitHeight() * MAX_ZOOM;
		}
		// Keeps the image point under the focus fixed: relX is that point's distance from the
		// picture centre as a fraction of the old width. With a 1000x1000 screen, a display 1000
		// wide, offset 0, focus x 750 and new width 2000, relX is 0.25 and offsetX is 750 - 500 -
		// 500 = -250.
		float relX = (focusX - screenWidth / 2f - offsetX) / displayWidth;
		float relY = (focusY - screenHeight / 2f - offsetY) / displayHeight;
		offsetX = Math.round(focusX - relX * width - screenWidth / 2f);
		offsetY = Math.round(focusY - relY * height - screenHeight / 2f);
		displayWidth = width;
		displayHeight = height;
		clampOffset();
	}

	public synchronized void changeOffset(int x, int y) {
		offsetX += x;
		offsetY += y;
		clampOffset();
	}

	public synchronized void changeMaxOrMin(int focusX, int focusY) {
		// Toggles the zoom: any zoom returns to fit, while the fitted picture doubles around the
		// tap point.
		if (displayWidth > fitWidth()) {
			fit();
		} else {
			changeDisplayWH(focusX, focusY, fitWidth() * 2, fitHeight() * 2);
		}
	}

	private void fit() {
		displayWidth = fitWidth();
		displayHeight = fitHeight();
		offsetX = 0;
		offsetY = 0;
	}

	private int fitWidth() {
		if (videoWidth == 0 || videoHeight == 0) {
			return 0;
		}
		// Widest size with the video's aspect ratio that fits both screen sides. A 1920x1080 video
		// on a 1000x1000 screen gives min(1000, 1777) = 1000, and fitHeight then gives 562.
		return Math.min(screenWidth, screenHeight * videoWidth / videoHeight);
	}

	private int fitHeight() {
		return videoWidth == 0 ? 0 : fitWidth() * videoHeight / videoWidth;
	}

	private void clampOffset() {
		// A picture larger than the screen may pan by half the excess in each direction, so its
		// edge never moves inside the screen; a smaller one gets a limit of 0 and stays centred. A
		// 2000-wide display on a 1000-wide screen allows ±500.
		int maxX = Math.max(0, (displayWidth - screenWidth) / 2);
		int maxY = Math.max(0, (displayHeight - screenHeight) / 2);
		offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
		offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	private static FloatBuffer floats(float[] values) {
		// glVertexAttribPointer needs a direct buffer in native byte order; the position is reset
		// to 0 so GL reads from the start.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
