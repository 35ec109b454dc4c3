package com.Fenronex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.ClassUtils;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DbManager;
import com.zentetix.v2.utils.AppPreference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;

/** The rules the start rests on: the database copy, the settings loader, the class paths of sections. */
@RunWith(HostRunner.class)
public class StartRulesTest {

    private Application app;
    private File db;
    private byte[] shipped;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        db = AppHost.dbFile();
        try (InputStream in = app.getAssets().open("databases/db.db.01")) {
            shipped = IOUtils.toByteArray(in);
        }
    }

    @Test
    public void theFirstStartCopiesTheShippedDatabase() throws Exception {
        assertFalse(db.exists());
        assertTrue(DbManager.getInstance(app).checkDBFiles());
        assertArrayEquals(shipped, FileUtils.readFileToByteArray(db));
    }

    @Test
    public void aNewerAppRecopiesAndTheSameVersionKeepsTheFile() throws Exception {
        FileUtils.writeStringToFile(db, "old", "UTF-8");
        AppPreference.getInstance(app).putInt("dbversion", 1);
        assertTrue(DbManager.getInstance(app).checkDBFiles());
        assertEquals("old", FileUtils.readFileToString(db, "UTF-8"));

        AppPreference.getInstance(app).putInt("dbversion", 0);
        assertTrue(DbManager.getInstance(app).checkDBFiles());
        assertArrayEquals(shipped, FileUtils.readFileToByteArray(db));
    }

    @Test
    public void aStoredVersionNewerThanTheAppStopsTheStart() throws Exception {
        FileUtils.writeStringToFile(db, "newer", "UTF-8");
        AppPreference.getInstance(app).putInt("dbversion", 2);
        assertFalse(DbManager.getInstance(app).checkDBFiles());
        assertEquals("newer", FileUtils.readFileToString(db, "UTF-8"));

        assertNull(AppSettingsLoader.getAppLife(app));
        assertTrue(IPConstants.app_settings.isEmpty());
    }

    @Test
    public void theLoaderReadsTextSettingsAndLeavesImageRowsOut() {
        assertTrue(AppSettingsLoader.getAppLife(app) != null);
        assertEquals("1001", IPConstants.app_settings.get("userid"));
        assertEquals("app_std_splash_bg_img", IPConstants.app_settings.get("app_std_splash_bg"));
        assertFalse(IPConstants.app_settings.containsKey("app_std_splash_bg_img"));
    }

    @Test
    public void controllerNamesResolveToTheirPackages() {
        assertEquals("com.zentetix.v2.othersactivities.AppSplashActivity",
                ClassUtils.getFullClassPath(app, "AppSplashActivity", ""));
        assertEquals("com.Fenronex.AppMain.Some", ClassUtils.getFullClassPath(app, "com.Fenronex.AppMain.Some", "news"));
        assertEquals("com.zentetix.v2.activities.NoSuchActivity2", ClassUtils.getFullClassPath(app, "NoSuchActivity2", "news"));
        assertEquals("com.Fenronex.", ClassUtils.getRootPackagePath(app));
        assertEquals("com.zentetix.v2.activities.loginregistration.LoginGroupActivity", ClassUtils.getGroupLoginClassPath());
    }
}
