/*
 * Forwards pinch-zoom gestures to a video player as a focus point plus a scale factor. The player
 * is held through a weak reference, so this listener does not keep it alive; once it has been
 * collected, gestures are still consumed but nothing is scaled.
 */
package com.solvodor.zrt.player.utils;

import android.view.ScaleGestureDetector;

import com.solvodor.zrt.player.video.VideoPlayer;

import java.lang.ref.WeakReference;

public class GestureListener implements
		ScaleGestureDetector.OnScaleGestureListener {
	private static final String TAG = GestureListener.class.getSimpleName();
	private WeakReference<VideoPlayer> view;

	public GestureListener(VideoPlayer view) {
		this.view = new WeakReference<VideoPlayer>(view);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scaleFactor = detector.getScaleFactor();
		PlayerLogUtils.i(TAG, "getScaleFactor :" + scaleFactor);
		if(null != view.get()){
			view.get().scaleView((int) detector.getFocusX(),
					(int) detector.getFocusY(), scaleFactor);
		}
		// Returning true tells the detector the event was handled, so the next scale factor is
		// relative to this event; for example, 1.1 means 10% larger since the last call.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets the detector go on to report this gesture.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}

}
