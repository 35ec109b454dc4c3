package com.Fenronex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for tabs: TabHost, TabActivity and ActivityGroup run as Android runs them (tabs in
 * their TabWidget) in place of Robolectric's simplified tab shadows, and a tab's activity is created,
 * started and resumed by Robolectric with its group as parent, its window shown in the tab.
 */
public final class RealTabs {

    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** An activity with a parent finishes through it, as Activity.finish does on Android. */
    @Implements(Activity.class)
    public static class HostedActivity extends ShadowActivity {
        @Implementation
        protected void finish() {
            if (getParent() != null) {
                getParent().finishFromChild(realActivity);
            } else {
                super.finish();
            }
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends HostedActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(LocalActivityManager.class)
    public static class HostedTabActivities {

        @RealObject
        private LocalActivityManager manager;
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        private Activity current;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> child = Robolectric.buildActivity(type, intent);
            // its group is its parent, as Android's LocalActivityManager attaches it
            shadowOf(child.get()).setParent(ReflectionHelpers.getField(manager, "mParent"));
            started.put(id, child);
            // Not made visible in a window of its own: its window is shown inside the tab.
            current = child.create().start().postCreate(null).resume().get();
            return current.getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.containsKey(id) ? started.get(id).get() : null;
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            ActivityController<? extends Activity> child = started.remove(id);
            if (child == null) {
                return null;
            }
            current = current == child.get() ? null : current;
            return child.pause().stop().destroy().get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current;
        }
    }
}
