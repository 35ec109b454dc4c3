package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetix.v2.activities.category.CategoriesListActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DbManager;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.widgets.drawer.SlidingMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sliding-menu home opens the first section and goes; every section then carries the left
 * drawer listing the sections (the shipped ones, plus Products first; an inactive and a hidden row list
 * nothing).
 */
@RunWith(HostRunner.class)
public class SlidingMenuTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        AppHost.server();
        assertTrue(DbManager.getInstance(app).checkDBFiles());
        SQLiteDatabase db = SQLiteHelper.getInstance(app).getWritableDatabase();
        DashboardTest.controller(db, "products", "app_std_products_view_title", 0, "YES", "YES", "");
        DashboardTest.controller(db, "events", "test_inactive_title", 3, "NO", "YES", "");
        DashboardTest.controller(db, "services", "test_hidden_title", 4, "YES", "NO", "");
        ContentValues title = new ContentValues();
        title.put("key", "app_std_products_view_title");
        title.put("type", "string");
        title.put("content", "Products");
        db.insertOrThrow("app_settings", null, title);
        AppSettingsLoader.getAppLife(app);
        IPConstants.app_settings.put("test_inactive_title", "Inactive");
        IPConstants.app_settings.put("test_hidden_title", "Hidden");
        IPConstants.app_settings.put("navigation", "left_drawer_menu");
    }

    @Test
    public void theLauncherAsksForPushThenOpensTheFirstSectionAndGoes() throws Exception {
        SlidingNavigationActivity launcher = Robolectric.buildActivity(SlidingNavigationActivity.class,
                new Intent().putExtra("from", "AppSplashActivity")).setup().get();
        Dialog ask = AppHost.dialogWith("No");
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        AppHost.click(ask, "No");

        assertTrue(AppPreference.getInstance(app).getBoolean("askUserforPermissionNotification"));
        Intent section = shadowOf(launcher).getNextStartedActivity();
        assertSection(section, "products", "app_std_products_view_title");
        assertFalse(section.hasExtra("from_dashboard"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theSectionsDrawerListsTheSectionsAndARowOpensItsSection400msLater() throws Exception {
        Activity screen = firstSection();
        SlidingMenuLayout drawerLayout = screen.findViewById(R.id.drawer_layout);
        View drawer = screen.findViewById(R.id.left_big);
        ListView menu = menuList(screen);
        List<String> expected = AppHost.sectionTitles(app, null);
        assertTrue(expected.contains("Products"));
        assertTrue(AppHost.waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == expected.size()
                && menu.getChildCount() > 1, 5000));
        assertEquals(expected.subList(0, menu.getChildCount()), rowTitles(menu));
        assertFalse(drawerLayout.isDrawerOpen(drawer));

        View menuButton = screen.findViewById(R.id.btn_menu);
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        menuButton.performClick();
        assertTrue(drawerLayout.isDrawerOpen(drawer));

        long tapped = System.currentTimeMillis();
        menu.performItemClick(menu.getChildAt(0), 0, menu.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertTrue(AppHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 3000));
        assertTrue(System.currentTimeMillis() - tapped >= 400);
        Intent section = shadowOf(screen).getNextStartedActivity();
        assertSection(section, "products", "app_std_products_view_title");
    }

    /** The section the launcher opens, started as the host starts it. */
    private Activity firstSection() throws Exception {
        SlidingNavigationActivity launcher = Robolectric.buildActivity(SlidingNavigationActivity.class,
                new Intent().putExtra("from", "AppSplashActivity")).setup().get();
        AppHost.click(AppHost.dialogWith("No"), "No");
        Intent section = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(section);
        Activity screen = AppHost.launch(section);
        assertTrue(screen instanceof CategoriesListActivity2);
        return screen;
    }

    private static ListView menuList(Activity screen) {
        ListView list = findList(screen.findViewById(R.id.left_big));
        assertNotNull("menu list in the drawer", list);
        return list;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> rowTitles(ListView menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    private static void assertSection(Intent section, String component, String titleKey) {
        assertNotNull("a section was started", section);
        assertEquals(CategoriesListActivity2.class.getName(), section.getComponent().getClassName());
        assertEquals("CategoriesListActivity2", section.getStringExtra("android_controller"));
        assertEquals(component, section.getStringExtra("component"));
        assertEquals(titleKey, section.getStringExtra("title_key"));
        assertEquals("app_std_categories_icon", section.getStringExtra("icon_key"));
        assertEquals("YES", section.getStringExtra("hasDetailViewActivity"));
        assertEquals("NO", section.getStringExtra("hasLoginAtFirst"));
        assertEquals("NO", section.getStringExtra("hasActiveGPS"));
        assertEquals("NO", section.getStringExtra("has_internal_login"));
        assertEquals("fromTabBar", section.getStringExtra("fromTabBar"));
    }

}
