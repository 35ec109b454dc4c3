package com.cydaria.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.MapView;
import com.zentetix.v2.widgets.InterceptedScrollView;

public final class MapScroller extends InterceptedScrollView {

	public MapView mapView;

	public MapScroller(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * Touches that land on the map are not intercepted, so the map can handle its own gestures.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
		if (mapView == null) {
			return super.onInterceptTouchEvent(motionEvent);
		} else {
			// Raw coordinates are used because inRegion compares them with getLocationOnScreen,
			// which is also in screen space.
			final boolean shouldHandle = inRegion(motionEvent.getRawX(), motionEvent.getRawY(), mapView);
			// Returning false leaves touches on the map to the child; touches elsewhere scroll as
			// usual.
			return shouldHandle ? false : super.onInterceptTouchEvent(motionEvent);
		}
	}

	// Checks whether the given screen position lies inside the view's on-screen bounds.
	private boolean inRegion(final float posX, final float posY, final View view) {
		final int[] mCoordBuffer = new int[2];
		view.getLocationOnScreen(mCoordBuffer);
		setSmoothScrollingEnabled(true);
		// Strict comparisons make a touch exactly on the map's edge count as outside, so it is
		// intercepted.
		return mCoordBuffer[0] + view.getWidth() > posX && mCoordBuffer[1] + view.getHeight() > posY && mCoordBuffer[0] < posX
				&& mCoordBuffer[1] < posY;
	}
}
