package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.zentetix.v2.activities.NewsListActivity2;
import com.zentetix.v2.activities.detailview.NewsDetailActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A push arrives (broadcast, the home in the background finished, a notification) and its tap. */
@RunWith(HostRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    /** The push service's RECEIVE intent, run by the host as HomeTest runs the registration. */
    private Notification push(String text, String ctrl, String id) throws Exception {
        Intent receive = new Intent(GCMRegistrar.ACTION_RECEIVE).setClass(app, GCMIntentService.class)
                .putExtra("price", text).putExtra("ctrl", ctrl).putExtra("id", id);
        Robolectric.buildService(GCMIntentService.class, receive).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 5000));
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aPushIsBroadcastAndNotifiedAndTheHomeInTheBackgroundIsFinished() throws Exception {
        ActivityController<AppTabBarActivity> home = Robolectric.buildActivity(AppTabBarActivity.class,
                new Intent().putExtra("from", "AppSplashActivity")).setup();
        home.pause().stop();

        Notification notification = push("Cup final tickets on sale", "news", "news_cup_final");
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Cup final tickets on sale", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppTabBarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("news", open.getStringExtra("ctrl"));
        assertEquals("news_cup_final", open.getStringExtra("section_uniqueid"));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("Cup final tickets on sale", broadcasts.get(broadcasts.size() - 1).getStringExtra("message"));
        assertTrue(AppHost.waitFor(() -> home.get().isFinishing(), 2000));
    }

    @Test
    public void tappingTheNotificationOpensTheNewsTabAndThenThePushedItem() throws Exception {
        Intent open = shadowOf(push("Cup final tickets on sale", "news", "news_cup_final").contentIntent).getSavedIntent();
        AppTabBarActivity home = (AppTabBarActivity) AppHost.launch(open);

        assertTrue(AppHost.waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof NewsListActivity2, 8000));
        Intent tab = home.getLocalActivityManager().getCurrentActivity().getIntent();

        Intent[] detail = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (detail[0] = AppHost.nextStarted()) != null
                && detail[0].getComponent().getClassName().equals(NewsDetailActivity2.class.getName()), 8000));
        assertEquals("news_cup_final", detail[0].getStringExtra("uniqueid"));
        assertNull(tab.getStringExtra("section_uniqueid")); // used once: a later page does not open it again
    }
}
