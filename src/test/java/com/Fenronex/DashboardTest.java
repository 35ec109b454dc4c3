package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zentetix.v2.activities.category.CategoriesListActivity2;
import com.zentetix.v2.adapters.DashBoardPagerAdapter;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DbManager;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.widgets.HackyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dashboard home as the splash starts it, over the shipped sections and three added rows:
 * Products (active, visible, first), an inactive one and a hidden one (no cell).
 */
@RunWith(HostRunner.class)
public class DashboardTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        AppHost.server();
        // The database as the splash leaves it, two more sections in it, then the settings loaded.
        assertTrue(DbManager.getInstance(app).checkDBFiles());
        SQLiteDatabase db = SQLiteHelper.getInstance(app).getWritableDatabase();
        db.execSQL("UPDATE app_controllers SET mainCategory = ?", new Object[] {"browse"});
        controller(db, "products", "app_std_products_view_title", 0, "YES", "YES", "shop");
        controller(db, "events", "test_inactive_title", 3, "NO", "YES", "shop");
        controller(db, "services", "test_hidden_title", 4, "YES", "NO", "shop");
        ContentValues title = new ContentValues();
        title.put("key", "app_std_products_view_title");
        title.put("type", "string");
        title.put("content", "Products");
        db.insertOrThrow("app_settings", null, title);
        AppSettingsLoader.getAppLife(app);
        IPConstants.app_settings.put("test_inactive_title", "Inactive");
        IPConstants.app_settings.put("test_hidden_title", "Hidden");
        IPConstants.app_settings.put("navigation", "dash_board");
    }

    /** A section row of the category tree, added as the data would hold it. */
    static void controller(SQLiteDatabase db, String component, String titleKey, int ordering,
            String active, String visible, String mainCategory) {
        ContentValues row = new ContentValues();
        row.put("android_controller", "CategoriesListActivity2");
        row.put("component", component);
        row.put("title_key", titleKey);
        row.put("icon_key", "app_std_categories_icon");
        row.put("ordering", ordering);
        row.put("active", active);
        row.put("visible", visible);
        row.put("mainCategory", mainCategory);
        db.insertOrThrow("app_controllers", null, row);
    }

    @Test
    public void theGridShowsACellPerActiveVisibleSectionAndACellOpensItsSection() throws Exception {
        DashBoardActivity dashboard = startDashboard();
        GridView grid = dashboard.findViewById(R.id.gvTool);
        List<String> expected = AppHost.sectionTitles(app, null);
        assertTrue(expected.contains("Products"));
        assertTrue(AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == expected.size()
                && grid.getChildCount() > 1, 8000));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(expected.subList(0, grid.getChildCount()), cellTitles(grid));
        List<String> shown = AppHost.visibleTexts(dashboard.getWindow().getDecorView());
        assertFalse(shown.contains("Inactive"));
        assertFalse(shown.contains("Hidden"));
        AppHost.click(AppHost.dialogWith("No"), "No");
        assertTrue(AppPreference.getInstance(app).getBoolean("askUserforPermissionNotification"));

        tap(grid, 0);
        assertSection(shadowOf(dashboard).getNextStartedActivity(), "products", "app_std_products_view_title");
    }

    @Test
    public void thePagedDashboardPutsTheCellsOnPages() throws Exception {
        IPConstants.app_settings.put("paged_dashboard", "yes");
        DashBoardActivity dashboard = startDashboard();
        GridView page = firstPage(dashboard, (AppHost.sectionTitles(app, null).size() + 7) / 8);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.pager_dashboard_layout).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.gvTool).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.gvScrollTools).getVisibility());
        List<String> expected = AppHost.sectionTitles(app, null);
        AppHost.waitFor(() -> page.getChildCount() == Math.min(8, expected.size()), 2000);
        assertEquals(expected.subList(0, Math.min(8, expected.size())), cellTitles(page));
        AppHost.click(AppHost.dialogWith("No"), "No");

        tap(page, 0);
        assertSection(shadowOf(dashboard).getNextStartedActivity(), "products", "app_std_products_view_title");
    }

    private static GridView firstPage(DashBoardActivity dashboard, int pages) throws InterruptedException {
        HackyViewPager pager = dashboard.findViewById(R.id.dash_board_pager);
        assertTrue(AppHost.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0, 8000));
        assertTrue(pager.getAdapter() instanceof DashBoardPagerAdapter);
        assertEquals(pages, pager.getAdapter().getCount());
        GridView page = (GridView) pager.getChildAt(0);
        assertTrue(AppHost.waitFor(() -> page.getChildCount() > 0, 3000));
        return page;
    }

    @Test
    public void theGroupedDashboardShowsAHeaderAndAGridPerMainCategory() throws Exception {
        IPConstants.app_settings.put("grouped_navigation_item", "yes");
        DashBoardActivity dashboard = startDashboard();
        ViewGroup groups = dashboard.findViewById(R.id.gvGroupTools);
        assertTrue(AppHost.waitFor(() -> groups.getChildCount() == 4, 8000));
        assertEquals(View.GONE, dashboard.findViewById(R.id.gvTool).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.gvScrollTools).getVisibility());
        Map<String, GridView> sections = sections(groups);
        assertEquals(Arrays.asList("Browse", "Shop"), new ArrayList<String>(sections.keySet()));
        GridView browse = sections.get("Browse");
        GridView shop = sections.get("Shop");
        List<String> browsed = AppHost.sectionTitles(app, "browse");
        assertTrue(AppHost.waitFor(() -> browse.getChildCount() == browsed.size() && shop.getChildCount() == 1, 3000));
        assertEquals(browsed, cellTitles(browse));
        assertEquals(Arrays.asList("Products"), cellTitles(shop));
        AppHost.click(AppHost.dialogWith("No"), "No");

        tap(shop, 0);
        assertSection(shadowOf(dashboard).getNextStartedActivity(), "products", "app_std_products_view_title");
    }

    /** The grouped dashboard's children, a header then its grid each, by header text in layout order. */
    private static Map<String, GridView> sections(ViewGroup groups) {
        Map<String, GridView> sections = new LinkedHashMap<String, GridView>();
        for (int i = 0; i + 1 < groups.getChildCount(); i += 2) {
            TextView header = (TextView) groups.getChildAt(i);
            sections.put(header.getText().toString(), (GridView) groups.getChildAt(i + 1));
        }
        return sections;
    }

    private DashBoardActivity startDashboard() {
        return Robolectric.buildActivity(DashBoardActivity.class,
                new Intent().putExtra("from", "AppSplashActivity")).setup().get();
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
        assertEquals("", section.getStringExtra("class_component"));
        assertEquals("fromTabBar", section.getStringExtra("fromTabBar"));
        assertTrue(section.getBooleanExtra("from_dashboard", false));
    }

    private static List<String> cellTitles(GridView grid) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvToolTitle)).getText().toString());
        }
        return titles;
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

}
