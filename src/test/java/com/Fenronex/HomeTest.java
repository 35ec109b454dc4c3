package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.android.gcm.GCMRegistrar;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.othersactivities.AppSplashActivity;
import com.zentetix.v2.utils.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/** The splash's home start, push permission and registration, and the tab bar's remote settings. */
@RunWith(HostRunner.class)
public class HomeTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
    }

    @Test
    public void theSplashOpensTheHomeTheNavigationSettingNames() throws Exception {
        assertEquals("com.Fenronex.AppTabBarActivity", homeStartedBySplash());

        AppHost.install();
        AppSettingsLoader.getAppLife(app);
        IPConstants.app_settings.put("navigation", "left_drawer_menu");
        assertEquals("com.Fenronex.SlidingNavigationActivity", homeStartedBySplash());
    }

    private String homeStartedBySplash() throws Exception {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 6000));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals("AppSplashActivity", home.getStringExtra("from"));
        return home.getComponent().getClassName();
    }

    @Test
    public void theFirstHomeAsksOnceForPushAndYesRegistersTheDevice() throws Exception {
        startTabBar();
        Dialog ask = AppHost.dialogWith("Yes");
        AppHost.click(ask, "Yes");

        assertTrue(AppPreference.getInstance(app).getBoolean("askUserforPermissionNotification"));
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
        assertEquals("com.Fenronex.GCMIntentService", registration.getComponent().getClassName());
        String id = registration.getStringExtra("registration_id");
        assertEquals(GCMRegistrar.getRegistrationId(app), id);

        // the host runs the push service the registration was handed to
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        assertTrue(AppHost.waitFor(() -> id.equals(AppPreference.getInstance(app).getString("device_token")), 5000));
        assertTrue(AppHost.waitFor(() -> server.requests().toString().contains("/gcm/register.php"), 5000));

        ShadowDialog.reset();
        startTabBar();
        assertTrue(AppHost.waitFor(() -> !AppHost.apiRequests(server).isEmpty(), 5000));
        AppHost.waitFor(() -> false, 500);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && hasButton(ShadowDialog.getLatestDialog(), "Yes"));
    }

    @Test
    public void theTabBarKeepsTheInForYouFlagOfTheRemoteSettings() throws Exception {
        AppPreference.getInstance(app).putString("in4u_integration", "1");
        startTabBar();
        AppHost.dialogWith("Yes");
        List<String> requests = AppHost.apiRequests(server);
        assertTrue(requests.toString(), requests.get(0).startsWith("GET https://api.builder-platform.example/"));
        assertTrue(requests.get(0).contains("getsettings"));
        assertEquals("0", AppPreference.getInstance(app).getString("in4u_integration"));
    }

    private void startTabBar() {
        server.clearRequests();
        Robolectric.buildActivity(AppTabBarActivity.class, new Intent().putExtra("from", "AppSplashActivity")).setup();
    }

    private static boolean hasButton(Dialog dialog, String text) {
        return AppHost.visibleTexts(dialog.getWindow().getDecorView()).contains(text);
    }

}
