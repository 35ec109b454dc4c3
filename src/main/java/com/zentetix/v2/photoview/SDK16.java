/*
 * Calls View.postOnAnimation, an API 16 method, behind a TargetApi(16) annotation.
 */
package com.zentetix.v2.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
