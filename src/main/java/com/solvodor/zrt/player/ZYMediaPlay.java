/*
 * Adapts the GL media view to both the audio and video player interfaces, so one view object can
 * serve as each. Most calls go straight to the superclass: video recording, capture, sound on/off
 * and sending of audio. The constructor turns automatic live-video opening off, and play() turns
 * it back on and binds the cid, so video opens only after play() is called.
 */
package com.solvodor.zrt.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.taltavik.rvs.viewer.ui.GLMediaView;
import com.solvodor.zrt.player.audio.AudioPlayer;
import com.solvodor.zrt.player.video.VideoPlayer;
import com.solvodor.zrt.utils.LogUtils;

import java.io.OutputStream;

public class ZYMediaPlay extends GLMediaView implements AudioPlayer, VideoPlayer {
	private static final String TAG =  ZYMediaPlay.class.getSimpleName();

	/**
	 * The cid string is parsed to a long; if it is not a number, the exception is printed and the
	 * inherited cid field keeps whatever value it already had.
	 */
	public ZYMediaPlay(Context context, String cid) {
		super(context);
		autoOpenLiveVideo(false);
		try {
			this.cid = Long.valueOf(cid);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveAudioData(byte[] buf, int buf_size, byte[] frameInfo) {
	}

	@Override
	public void onReceiveVideoData(byte[] buf, int buf_size, byte[] frameInfo) {
	}

	@Override
	public void play() {
		setBackgroundColor(0, 0, 0, 0);
		// Opening the live video has to happen on the UI thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				autoOpenLiveVideo(true);
				bindCid(cid, 0);
			}
		});
	}

	@Override
	public boolean isRecordVideo() {
		return super.isRecordingVideo();
	}

	@Override
	public boolean startRecordVideo(String path) {
		return super.startRecordVideo(path);
	}

	@Override
	public boolean stopRecordVideo() {
		return super.stopRecordVideo();
	}

	@Override
	public int takeSnapShot(String path) {
		// Turns the boolean capture result into an int code: 0 on success, -1 on failure.
		return super.takeCapture(path)? 0: -1;
	}

	@Override
	public View getShowView() {
		return this;
	}

	@Override
	public void scaleView(int focusX, int focusY, float scale) {

	}

	@Override
	public void changeOffset(int x, int y) {

	}

	@Override
	public void onDoubleTap(int focusX, int focusY) {

	}

	@Override
	public void onConfigChange(int orientation) {

	}

	@Override
	public void start(boolean playSound, boolean recordAudio) {
		// Each flag is mapped to its own on or off call, so every call to start() sets both sound
		// and audio sending, even when they were already in that state.
		if (playSound)
			super.soundOn();
		else
			super.soundOff();

		if (recordAudio)
			super.startSendRevAudio();
		else
			super.stopSendRevAudio();
	}

	@Override
	public void putData(byte[] data, int len) {

	}

	@Override
	public void stop() {

	}

	@Override
	public void resumeAudioRecord() {
		// Uses the same superclass calls that start() makes for recordAudio, so either path
		// controls the same send state.
		super.startSendRevAudio();
	}

	@Override
	public void pauseAudioRecord() {
		super.stopSendRevAudio();
	}

	@Override
	public boolean isAudioRecord() {
		return super.isSendRevAudio();
	}

	@Override
	public void startRecordFile() {

	}

	@Override
	public void stopRecordFile() {

	}

	@Override
	public int takeSnapShot(OutputStream os) {
		return 0;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		// The logged text includes this view's toString, which tells apart instances whose
		// surfaces are created and destroyed.
		LogUtils.i(TAG, "surfaceDestroyed" + this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		LogUtils.i(TAG, "surfaceCreated" + this);
	}
}
