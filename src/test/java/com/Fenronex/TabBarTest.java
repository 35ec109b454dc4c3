package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.zentetix.v2.activities.category.CategoriesListActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The tab bar, one tab per active and visible controller, each hosting its section. */
@RunWith(HostRunner.class)
public class TabBarTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    static void addController(Application app, String component, String titleKey, String title, String active,
            String visible, int ordering) {
        ContentValues row = new ContentValues();
        row.put("android_controller", "CategoriesListActivity2");
        row.put("component", component);
        row.put("title_key", titleKey);
        row.put("icon_key", "app_std_categories_icon");
        row.put("active", active);
        row.put("visible", visible);
        row.put("ordering", ordering);
        SQLiteDatabase db = SQLiteHelper.getInstance(app).getWritableDatabase();
        db.insert("app_controllers", null, row);
        IPConstants.app_settings.put(titleKey, title);
    }

    @Test
    public void oneTabPerActiveVisibleControllerInOrderHostingItsSection() throws Exception {
        addController(app, "products", "products_title", "Shop", "YES", "YES", 0);
        addController(app, "events", "events_title", "Hidden", "YES", "NO", 2);
        addController(app, "places", "places_title", "Off", "NO", "YES", 3);

        AppTabBarActivity home = Robolectric.buildActivity(AppTabBarActivity.class,
                new Intent().putExtra("from", "AppSplashActivity")).setup().get();
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        List<String> expected = AppHost.sectionTitles(app, null);
        assertEquals("Shop", expected.get(0));
        assertFalse(expected.contains("Hidden") || expected.contains("Off"));
        assertTrue(AppHost.waitFor(() -> tabs.getTabWidget().getTabCount() == expected.size(), 8000));

        TabWidget widget = tabs.getTabWidget();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < widget.getTabCount(); i++) {
            titles.addAll(AppHost.visibleTexts(widget.getChildTabViewAt(i)));
        }
        assertEquals(expected, titles);

        Activity section = home.getLocalActivityManager().getCurrentActivity();
        assertTrue(section instanceof CategoriesListActivity2);
        Intent extras = section.getIntent();
        assertEquals("products", extras.getStringExtra("component"));
        assertEquals("CategoriesListActivity2", extras.getStringExtra("android_controller"));
        assertEquals("products_title", extras.getStringExtra("title_key"));
        assertEquals("fromTabBar", extras.getStringExtra("fromTabBar"));

        tabs.setCurrentTab(1);
        assertEquals("news", home.getLocalActivityManager().getCurrentActivity().getIntent().getStringExtra("component"));
    }
}
