/*
 * Contract for a video view that receives stream frames, plays and stops, and records or snapshots
 * to a path or a stream. It also applies zoom, pan, double-tap and orientation changes to the View
 * it shows.
 */
package com.solvodor.zrt.player.video;

import android.view.View;

import com.solvodor.zrt.p2p.OnReceiveVideoData;

import java.io.OutputStream;

public interface VideoPlayer extends OnReceiveVideoData {

	void play();

	void stop();

	boolean isRecordVideo();

	boolean startRecordVideo(String path);

	boolean stopRecordVideo();

	int takeSnapShot(String path);

	int takeSnapShot(OutputStream os);

	View getShowView();

	void scaleView(int focusX, int focusY, float scale);

	void changeOffset(int x, int y);

	void onDoubleTap(int focusX, int focusY);

	void onConfigChange(int orientation);
}
