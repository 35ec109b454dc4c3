package com.zentetix.v2.photoview;

import android.view.View;

/**
 * The zoomable-image helper's callbacks as the app uses them: a tap on a photo.
 */
public class PhotoViewAttacher {

	/** Told when the user taps the photo; x and y are fractions (0..1) of the photo's size. */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
