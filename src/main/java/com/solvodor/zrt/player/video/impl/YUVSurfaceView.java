/*
 * Plays an incoming video stream on a GL surface. Callers push frames into a locked ring buffer,
 * and a decode thread takes them out and feeds the decoder, and also a muxer while recording. A
 * render thread copies each decoded picture into shared Y, U and V arrays that the renderer draws.
 * The first frame with a readable parameter set fixes the picture size, sizes the planes,
 * configures the decoder and starts the render thread. mBufferLock guards the ring buffer for both
 * the producer and the decode thread, and stop() ends both threads before the buffers and decoder
 * are released. Pinch, drag and double-tap gestures change the renderer's display size and offset,
 * and each change asks for a redraw.
 */
package com.solvodor.zrt.player.video.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvodor.player.api.Decoder;
import com.solvodor.player.api.DecoderPar;
import com.solvodor.util.SPSPaserUtil;
import com.solvodor.zrt.app.MyApplication;
import com.solvodor.zrt.constants.Constants;
import com.solvodor.zrt.mp4.MuxH264PCM;
import com.solvodor.zrt.player.utils.DrageGestureCB;
import com.solvodor.zrt.player.utils.GestureListener;
import com.solvodor.zrt.player.utils.PlayerLogUtils;
import com.solvodor.zrt.player.video.VideoPlayer;
import com.solvodor.zrt.utils.RingBuffer;
import com.solvodor.zrt.utils.YUV2RGB;
import com.tutk.IOTC.Packet;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public class YUVSurfaceView extends GLSurfaceView implements VideoPlayer {
	private final static String TAG = YUVSurfaceView.class.getSimpleName();
	private GLFrameRenderer mRender;
	/**
	 * Held whenever the ring buffer or mFrameBuf is touched, by the receiving caller and the
	 * decode thread alike; stop() sets it to null at the end, after which lockBuffer() returns
	 * false.
	 */
	private ReentrantLock mBufferLock;
	private RingBuffer mBuffer;
	/**
	 * One reusable record of header plus payload for every incoming frame, so it is written only
	 * while the lock is held.
	 */
	private byte[] mFrameBuf;
	private boolean isPlay;
	private Decoder mDecoder;
	private Thread mDecodeThread;

	/**
	 * Decoded planes that the render thread writes and the renderer and snapshot methods read;
	 * null until the first frame sets the size, and again after stop().
	 */
	private byte[] yData;
	private byte[] uData;
	private byte[] vData;
	/**
	 * Picture size set by upData(); the snapshot bitmap is built at this size.
	 */
	private int srcWidth;
	private int srcHeight;

	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetectorCompat gest;

	// 实际每次变化的改变值
	private int changeHeight;
	private int changeWidth;

	private int FRAME_RATE = 15;
	/**
	 * 1000 / 15 is integer division, so this holds 66.0, not 66.67.
	 */
	private double TIME_INTERNAL = 1000 / FRAME_RATE;

	public void onConfigChange(int orientation) {
	}

	public YUVSurfaceView(Context context) {
		super(context);
		// GLSurfaceView needs the ES 2 context version set before setRenderer() is called.
		setEGLContextClientVersion(2);
		mRender = new GLFrameRenderer(this);
		setRenderer(mRender);

		mBufferLock = new ReentrantLock();
		mDecoder = new Decoder();
		mBuffer = new RingBuffer(ORG_BUF);
		mFrameBuf = new byte[1382400];
		mScaleGestureDetector = new ScaleGestureDetector(context, new GestureListener(this));

		DrageGestureCB drage = new DrageGestureCB(this);
		gest = new GestureDetectorCompat(getContext(), drage);
		gest.setOnDoubleTapListener(drage);

		// Nothing is drawn until requestRender() is called, by the render thread after each
		// decoded picture or by a gesture handler.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event; only the scale detector's result is returned.
		gest.onTouchEvent(event);
		return mScaleGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onDoubleTap(int focusX, int focusY) {
		if (mRender != null)
			mRender.changeMaxOrMin(focusX, focusY);
		requestRender();
	}

	@Override
	public void scaleView(int focusX, int focusY, float scale) {

		int value = (int) ((scale - 1) * 100);
		if (mRender != null) {
			// Width and height grow by the same number of aspect steps, so the ratio is kept. For
			// 1280 by 720 the steps are 16 and 9, so a scale of 1.5 gives value 50 and adds 800 by
			// 450 to the current display size. A scale below 1 gives a negative value and shrinks
			// it.
			mRender.changeDisplayWH(focusX, focusY, changeWidth * (value) + mRender.getDisplayW(), changeHeight
					* (value) + mRender.getDisplayH());
		}
		requestRender();
	}

	@Override
	public void changeOffset(int changeValueX, int changeValueY) {
		if (mRender != null) {
			mRender.changeOffset(changeValueX, changeValueY);
		}
		requestRender();
	}

	/**
	 * Each record written to the ring buffer is a 4-byte little-endian payload size, then the
	 * 16-byte info block, then the payload. Payloads that would not fit in mFrameBuf after this
	 * 20-byte header are dropped without notice.
	 */
	public void onReceiveVideoData(byte[] buf, int buff_size, byte[] info) {
		// If the lock cannot be taken, after stop() or on interrupt, the frame is dropped.
		if (lockBuffer()) {
			if (mBuffer != null && mFrameBuf != null && buf != null && info != null && info.length >= 16
					&& buff_size >= 0 && buff_size <= buf.length && buff_size <= mFrameBuf.length - 20) {
				System.arraycopy(Packet.intToByteArray_Little(buff_size), 0, mFrameBuf, 0, 4);
				System.arraycopy(info, 0, mFrameBuf, 4, 16);
				System.arraycopy(buf, 0, mFrameBuf, 20, buff_size);
				mBuffer.putAll(mFrameBuf, buff_size + 20);
			}
			unLockBuffer();
		}
	}

	public void play() {
		// A second call while playing starts no new thread; the render thread is started later by
		// the decode thread.
		if (!isPlay) {
			isPlay = true;
			mDecodeThread = new Thread(new DecodeThread(this), "DecodeThread");
			mDecodeThread.start();
		}
	}

	/**
	 * Polls the decoder for a finished picture written straight into the view's planes and asks
	 * for a redraw on each success, waiting 10 ms when none is ready. It ends on interrupt or when
	 * the view or decoder has been collected.
	 */
	private static class RenderThread extends Thread {
		long currentTime = 0;
		long startTime = 0;
		long index = 0;

		WeakReference<YUVSurfaceView> surfaceView;
		WeakReference<Decoder> decoder;

		public RenderThread(YUVSurfaceView surface, Decoder decoder) {
			this.surfaceView = new WeakReference<YUVSurfaceView>(surface);
			this.decoder = new WeakReference<Decoder>(decoder);
		}

		@Override
		public void run() {
			while (!this.isInterrupted() && decoder.get() != null && surfaceView.get() != null) {
				if (decoder.get().getFrame(surfaceView.get().yData, surfaceView.get().uData, surfaceView.get().vData)) {
					surfaceView.get().requestRender();
				} else {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// sleep() clears the interrupt flag when it throws, so the flag is set
						// again to leave the loop.
						this.interrupt();
					}
				}

			}
		}

	}

	/**
	 * Moves records from the ring buffer to the decoder, sets up size and rendering on the first
	 * usable frame, copies frames to the muxer while recording, and shuts the render thread down
	 * when it exits.
	 */
	private static class DecodeThread extends Thread {
		WeakReference<YUVSurfaceView> surfaceView;
		RenderThread renderThread;

		public DecodeThread(YUVSurfaceView surfaceView) {
			this.surfaceView = new WeakReference<YUVSurfaceView>(surfaceView);
		}

		@Override
		public void run() {
			PlayerLogUtils.i(TAG, "[" + Thread.currentThread().getName() + "] start ");
			byte data[] = new byte[1024 * 1024];
			byte[] info = new byte[16];
			int size = 0;
			boolean isFirstFrame = true;

			MuxH264PCM mux = null;
			boolean firstIFrame = false;

			// The lock is the loop's last test, so each pass starts holding it and must release it
			// before the slower work below.
			while (surfaceView.get()!=null && surfaceView.get().isPlay && !Thread.currentThread().isInterrupted() && surfaceView.get().lockBuffer()) {

				if (surfaceView.get().mBuffer != null) {
					// Copies the next record's payload into data and its 16-byte info block into
					// info; a size of zero or less means nothing was ready, and the thread then
					// sleeps 20 ms.
					size = surfaceView.get().mBuffer.takeDataByParseSize(data, info);
					surfaceView.get().unLockBuffer();
				} else {
					break;
				}

				if (size > 0) {

					if (surfaceView.get().isRecordVideo()) {

						if (mux == null) {
							mux = MuxH264PCM.getInstance(MyApplication.getInstance());
						}

						if (!surfaceView.get().lockBuffer()) {
							break;
						}

						// Recording output waits for the first frame the ring buffer reports as an
						// I-frame, and every frame after it is written.
						if (!firstIFrame) {
							if (surfaceView.get().mBuffer != null) {
								if (surfaceView.get().mBuffer.isIFrame(info, 2)) {
									firstIFrame = true;
								}
							}
						}
						
						if (firstIFrame) {
							int ret = mux.writeH264Data(data, size);
							if (ret < 0) {
								PlayerLogUtils.e(TAG, "write h264 fail");
							}
						}

						surfaceView.get().unLockBuffer();
					} else {
						// Resetting when recording is off makes the next recording wait for an
						// I-frame again.
						if (mux != null) {
							mux = null;
							firstIFrame = false;
						}
					}

					// Until a frame carries a usable parameter set, frames are skipped without
					// reaching the decoder and the render thread is not started.
					if (isFirstFrame) {
						int sps_position = getSPSPosition(data, 0, size);
						int pps_position = getPPSPosition(data, sps_position, size);
						// Both positions point at the last byte of their marker. With the first
						// marker at 0 and the second at 20, the positions are 4 and 24 and len is
						// 16, so data[4..19] is copied. A missing marker yields 0, which makes len
						// zero or negative.
						int len = pps_position - sps_position - 4;
						if (len <= 0) {
							PlayerLogUtils.e(TAG, "sps not found");
							continue;
						}
						byte[] sps = new byte[len];
						PlayerLogUtils.i(TAG, "sps position :" + sps_position + "sps len :" + len);
						System.arraycopy(data, sps_position, sps, 0, sps.length);
						int[] wh = new int[2];
						SPSPaserUtil.sps_parser(sps, sps.length, wh);
						PlayerLogUtils.i(TAG, "sps paser w :" + wh[0] + " h :" + wh[1]);

						// Parser values of 79 and 44 give 1280 by 720.
						int width = (wh[0] + 1) * 16;
						int height = (wh[1] + 1) * 16;

						// Zero, negative or overflowing sizes are rejected, and the next frame is
						// tried.
						if (width <= 0 || height <= 0 || (long) width * height > Integer.MAX_VALUE) {
							PlayerLogUtils.e(TAG, "sps paser invalid size");
							continue;
						}
						isFirstFrame = false;

						surfaceView.get().upData(width, height);
						renderThread = new RenderThread(surfaceView.get(), surfaceView.get().mDecoder);
						renderThread.start();

					}

					// Retries every 10 ms until the decoder accepts the frame or the thread is
					// interrupted.
					boolean result = surfaceView.get().mDecoder.putData(data, 0, size);
					while (!result && !Thread.currentThread().isInterrupted()) {
						try {
							sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Thread.currentThread().interrupt();
						}
						result = surfaceView.get().mDecoder.putData(data, 0, size);
					}

				} else {
					try {
						sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
			}

			if (renderThread != null) {
				renderThread.interrupt();
				// This thread's own interrupt is cleared so that the join waits for the render
				// thread, which must be done before stop() releases the planes and the decoder.
				Thread.interrupted();
				try {
					renderThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				renderThread = null;
			}

			PlayerLogUtils.i(TAG, "[" + Thread.currentThread().getName() + "] stop ");
		}

		/**
		 * Returns the index of the marker's last byte (i + 4), or 0 when the marker is absent. The
		 * scan stops where the five bytes no longer fit within len.
		 */
		private int getSPSPosition(byte[] data, int offset, int len) {
			byte[] sps_nal = { 0x00, 0x00, 0x00, 0x01, 0x67 };
			int end = Math.min(len, data.length) - sps_nal.length;
			for (int i = offset; i <= end; i++) {
				boolean isPosition = true;
				for (int j = 0; j < sps_nal.length; j++) {
					if (data[i + j] != sps_nal[j]) {
						isPosition = false;
						break;
					}
				}
				if (isPosition) {
					return sps_nal.length + i - 1;
				}
			}
			return 0;
		}

		/**
		 * Same scan for the second marker, starting at offset so that only bytes after the first
		 * marker are searched.
		 */
		private int getPPSPosition(byte[] data, int offset, int len) {
			byte[] pps_nal = { 0x00, 0x00, 0x00, 0x01, 0x68 };
			int end = Math.min(len, data.length) - pps_nal.length;
			for (int i = offset; i <= end; i++) {
				boolean isPosition = true;
				for (int j = 0; j < pps_nal.length; j++) {
					if (data[i + j] != pps_nal[j]) {
						isPosition = false;
						break;
					}
				}
				if (isPosition) {
					return pps_nal.length + i - 1;
				}
			}
			return 0;
		}
	}

	public void stop() {
		// The decode thread is interrupted and joined before the buffers are released, so it never
		// reads a released ring buffer. It stops and joins the render thread itself on exit.
		isPlay = false;
		if (mDecodeThread != null) {
			mDecodeThread.interrupt();
			try {
				mDecodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mDecodeThread = null;
		}

		// Ending playback also ends a recording, which hands the recorded data to the muxer.
		if (isRecordVideo()) {
			stopRecordVideo();
		}

		// Releasing under the lock makes a caller still inside onReceiveVideoData finish first.
		// Nulling the planes makes later snapshots return -1.
		lockBuffer();
		if (mBuffer != null) {
			mBuffer.release();
		}
		mBuffer = null;
		mFrameBuf = null;
		yData = null;
		uData = null;
		vData = null;
		unLockBuffer();

		if (mDecoder != null) {
			mDecoder.release();
			mDecoder = null;
		}

		mRender = null;
		mBufferLock= null;
	}
	
	private boolean isRecord = false;

	public boolean isRecordVideo() {
		return isRecord;
	}

	public boolean startRecordVideo(String path) {
		isRecord = true;
		return isRecord;
	}

	public boolean stopRecordVideo() {
		isRecord = false;
		// The flag is cleared first so the decode thread stops writing. The muxer then builds the
		// file in the video folder, and the call reports true only for a 0 return.
		return MuxH264PCM.getInstance(MyApplication.getInstance()).startMux(Constants.MEDIA_PATH + "/video") == 0;
	}

	/**
	 * Packs Y, U and V into one I420 buffer in that order, converts it to ARGB and saves it as
	 * PNG. Returns 1 when written, and -1 before the first frame or on a file error. For 1280 by
	 * 720 the buffer holds 921600 + 230400 + 230400 bytes.
	 */
	public int takeSnapShot(String path) {
		int ret = -1;
		if (yData != null && vData != null && vData != null) {

			Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
			byte[] tmp = new byte[(int) (srcHeight * srcWidth * 1.5)];
			System.arraycopy(yData, 0, tmp, 0, yData.length);
			System.arraycopy(uData, 0, tmp, yData.length, uData.length);
			System.arraycopy(vData, 0, tmp, yData.length + uData.length, vData.length);
			int[] rgb = YUV2RGB.I420ToRGB(tmp, srcWidth, srcHeight);
			bitmap.setPixels(rgb, 0, srcWidth, 0, 0, srcWidth, srcHeight);
			OutputStream out = null;
			try {
				out = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				ret = 1;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ret = -1;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -1;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		return ret;
	}

	public View getShowView() {
		return this;
	}

	/**
	 * Same conversion as the path variant, but the caller's stream is closed here after the PNG is
	 * written. Returns 1 whenever the planes exist and -1 otherwise.
	 */
	public int takeSnapShot(OutputStream stream) {
		int ret = -1;
		if (yData != null && vData != null && vData != null) {
			Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
			byte[] tmp = new byte[(int) (srcHeight * srcWidth * 1.5)];
			System.arraycopy(yData, 0, tmp, 0, yData.length);
			System.arraycopy(uData, 0, tmp, yData.length, uData.length);
			System.arraycopy(vData, 0, tmp, yData.length + uData.length, vData.length);
			int[] rgb = YUV2RGB.I420ToRGB(tmp, srcWidth, srcHeight);
			bitmap.setPixels(rgb, 0, srcWidth, 0, 0, srcWidth, srcHeight);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			ret = 1;
		}

		return ret;
	}

	/**
	 * Runs once, from the decode thread on the first valid frame. The decoder is configured before
	 * the planes that the render thread fills are allocated.
	 */
	protected void upData(int width, int height) {
		PlayerLogUtils.i(TAG, "updata w:" + width + " h:" + height);
		srcHeight = height;
		srcWidth = width;
		DecoderPar par = new DecoderPar();
		par.width_pix = width;
		par.height_pix = height;
		par.codecFormat = DecoderPar.CodecFormat.H264;
		mDecoder.initDecoder(par);
		// For 1280 by 720 the divisor is 80, giving aspect steps of 16 and 9 for scaleView().
		int divisor = maxCommonDivisor(width, height);
		changeHeight = height / divisor;
		changeWidth = width / divisor;

		// Chroma planes are a quarter of the luma plane (4:2:0 layout); widths and heights are
		// multiples of 16, so the division is exact.
		yData = new byte[width * height];
		uData = new byte[width * height / 4];
		vData = new byte[width * height / 4];
		if (mRender != null) {
			mRender.setVideoDimension(width, height);
		}
		if (mRender != null) {
			mRender.setDataPoint(yData, uData, vData);
		}
	}

	private final static int ORG_BUF = 3 * 1024 * 1024;

	/**
	 * Returns false instead of throwing when the lock is null after stop(), or when the wait is
	 * interrupted; in the second case the interrupt flag is restored.
	 */
	protected boolean lockBuffer() {
		boolean lock_buffer_success = false;
		try {
			mBufferLock.lockInterruptibly();
			lock_buffer_success = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (NullPointerException e) {

		}
		return lock_buffer_success;
	}

	protected void unLockBuffer() {
		if (mBufferLock != null) {
			mBufferLock.unlock();
		}
	}

	/**
	 * Uses Euclid's method: swaps so that m is the larger value, then recurses on (n, m % n) until
	 * the remainder is zero. 1280 and 720 step through (720, 560), (560, 160) and (160, 80),
	 * giving 80. Inputs must be positive, because an n of zero fails on the modulo.
	 */
	public static int maxCommonDivisor(int m, int n) {
		if (m < n) {// 保证m>n,若m<n,则进行数据交换
			int temp = m;
			m = n;
			n = temp;
		}
		return m % n != 0 ? maxCommonDivisor(n, m % n) : n;
	}

}
