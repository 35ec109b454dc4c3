package com.zentetix.v2.widgets;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the favourites lists: records whether the last gesture on the list was a
 * horizontal swipe, so the row's click or long press that follows can ask to remove the row
 * instead of opening it. It never consumes the touch.
 */
public class SwipeDetector implements View.OnTouchListener {

	/** Horizontal travel, in dp, beyond which a gesture counts as a swipe. */
	private static final int MIN_DISTANCE_DP = 100;

	private float downX;
	private float downY;
	private boolean swiped;

	public SwipeDetector() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				swiped = false;
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float dx = Math.abs(event.getX() - downX);
				float dy = Math.abs(event.getY() - downY);
				float min = MIN_DISTANCE_DP * v.getResources().getDisplayMetrics().density;
				if (dx > min && dx > dy) {
					swiped = true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/** True when the last gesture was a horizontal swipe. */
	public boolean swipeDetected() {
		return swiped;
	}
}
