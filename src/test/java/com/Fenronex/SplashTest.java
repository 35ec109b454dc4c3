package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.othersactivities.AppSplashActivity;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.AppPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash as the launcher starts it. */
@RunWith(HostRunner.class)
public class SplashTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
    }

    @Test
    public void splashCopiesTheDatabaseLoadsSettingsAndSchedulesTheHome() throws Exception {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();

        assertTrue("settings loaded", AppHost.waitFor(() -> AppPreference.getInstance(app).getInt("dbversion") > 0, 10000));
        assertTrue(AppHost.dbFile().length() > 0);
        assertEquals("tabbar", IPConstants.app_settings.get("navigation"));
        assertEquals(AndroidUtils.getVersionCode(app), AppPreference.getInstance(app).getInt("dbversion"));

        // the home is asked for after 1.5 s and the splash closes after 2.5 s
        assertTrue("finished", AppHost.waitFor(splash::isFinishing, 6000));
    }

    @Test
    public void withoutThePermissionsTheSplashStays() throws Exception {
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();

        assertFalse(AppHost.waitFor(splash::isFinishing, 3000));
        assertTrue(IPConstants.app_settings.isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
