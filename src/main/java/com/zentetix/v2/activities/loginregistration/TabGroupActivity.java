package com.zentetix.v2.activities.loginregistration;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zentetix.v2.androidlib.ActivitiesHolder;

import java.util.ArrayList;

/**
 * A tab's activity group: the activities started in it with {@link #startChildActivity(String, Intent)}
 * are shown one at a time in its own window, the last started on top; back and a child's finish go to
 * the one before, and the group itself finishes when its first child goes.
 */
@SuppressWarnings("deprecation")
public class TabGroupActivity extends ActivityGroup {

	private final ArrayList<String> ids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** Starts the intent inside this group under the id and shows it. */
	public void startChildActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			ids.remove(id);
			ids.add(id);
			setContentView(window.getDecorView());
			Activity child = getLocalActivityManager().getActivity(id);
			if (child != null && !ActivitiesHolder.iChildActivities.contains(child)) {
				ActivitiesHolder.iChildActivities.add(child);
			}
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int last = ids.size() - 1;
		if (last < 1) {
			finish();
			return;
		}
		ActivitiesHolder.iChildActivities.remove(child);
		int index = last;
		for (int i = 0; i <= last; i++) {
			if (manager.getActivity(ids.get(i)) == child) {
				index = i;
			}
		}
		manager.destroyActivity(ids.get(index), true);
		ids.remove(index);
		String previous = ids.get(ids.size() - 1);
		Activity shown = manager.getActivity(previous);
		if (shown != null) {
			setContentView(shown.getWindow().getDecorView());
		}
	}

	@Override
	public void onBackPressed() {
		int last = ids.size() - 1;
		Activity current = last >= 0 ? getLocalActivityManager().getActivity(ids.get(last)) : null;
		if (current != null) {
			current.finish();
		} else {
			super.onBackPressed();
		}
	}
}
