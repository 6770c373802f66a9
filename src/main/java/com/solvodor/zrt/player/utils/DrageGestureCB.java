/*
 * Turns touch gestures into calls on a VideoPlayer: drags pan the picture by the scroll distance,
 * and double taps pass the tap point to onDoubleTap. The player is held through a WeakReference so
 * this listener does not keep it alive, and each callback skips the call once the player is gone.
 */
package com.solvodor.zrt.player.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solvodor.zrt.player.video.VideoPlayer;

import java.lang.ref.WeakReference;

public class DrageGestureCB implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private WeakReference<VideoPlayer> view;

	public DrageGestureCB(VideoPlayer view) {
		this.view = new WeakReference<VideoPlayer>(view);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (null != view.get()) {
			// The scroll distance is the previous position minus the current one, so it is negated
			// to make the picture follow the finger. A 10 px drag to the right gives distanceX -10
			// and moves the offset by +10.
			view.get().changeOffset((int) -distanceX, (int) -distanceY);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (null != view.get()) {
			view.get().onDoubleTap((int) e.getX(), (int) e.getY());
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
