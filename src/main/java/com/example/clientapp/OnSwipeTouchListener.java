/*
 * Feeds every touch to a GestureDetector whose fling handler calls onSwipeRight or onSwipeLeft;
 * subclasses override those two empty methods.
 */
package com.example.clientapp;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeLeft() / onSwipeRight() on a horizontal fling. Taps are not consumed, so a list keeps its
 * item clicks.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context ctx) {
		gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling can arrive without its down event; in that case no swipe is reported.
				if (e1 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				// A fling counts only when it is more horizontal than vertical, longer than 100 px
				// and faster than 100 px/s. For example, dx = -150, dy = 40 and velocityX = -300
				// call onSwipeLeft.
				if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > SWIPE_DISTANCE
						&& Math.abs(velocityX) > SWIPE_VELOCITY) {
					if (dx > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN always returns false, so the view still handles the touch and keeps its
		// clicks. Later events are consumed only when the detector handled them.
		return gestureDetector.onTouchEvent(event) && event.getAction() != MotionEvent.ACTION_DOWN;
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}
}
