package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentetix.v2.activities.NewsListActivity2;
import com.zentetix.v2.activities.category.CategoriesListActivity2;
import com.zentetix.v2.activities.detailview.NewsDetailActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.database.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The news list (online / offline / empty / by category, row tap) and the category tree's leaf into the news list. */
@RunWith(HostRunner.class)
public class NewsTest {

    static final String OPEN_DAY = "Open day at the town hall";
    static final String CUP_FINAL = "Local team reaches the cup final";
    static final String LIBRARY = "New library opens next month";

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    /** The news section as a home starts it. */
    static Intent newsSection(Context app) {
        return new Intent(app, NewsListActivity2.class)
                .putExtra("android_controller", "NewsListActivity2")
                .putExtra("component", "news")
                .putExtra("hasDetailViewActivity", "yes")
                .putExtra("title_key", "app_std_news_view_title")
                .putExtra("fromTabBar", "fromTabBar");
    }

    static Activity openList(Intent intent) {
        return Robolectric.buildActivity(NewsListActivity2.class, intent).setup().get();
    }

    @Test
    public void onlineTheListShowsTheServersNewsAndCachesThem() throws Exception {
        Activity list = openList(newsSection(app));
        assertTrue(AppHost.waitFor(() -> titles(list).size() == 3, 8000));
        assertEquals(List.of(OPEN_DAY, CUP_FINAL, LIBRARY), titles(list));
        assertTrue(AppHost.waitFor(() -> texts(list).contains(OPEN_DAY), 2000));

        List<String> requests = AppHost.apiRequests(server);
        assertTrue(requests.toString(), requests.get(0).contains("action=getnews"));
        assertFalse(requests.get(0).contains("category="));

        assertTrue("rows cached", AppHost.waitFor(() -> count(app, "app_news") == 3, 8000));
        assertEquals(1, count(app, "app_news WHERE uniqueid = 'news_cup_final' AND title = '" + CUP_FINAL + "'"));
    }

    @Test
    public void offlineTheListShowsTheStoredNewsWithoutAsking() throws Exception {
        AppHost.networkDown(app);
        Activity list = openList(newsSection(app));
        assertTrue(AppHost.waitFor(() -> texts(list).contains(OPEN_DAY), 8000));
        assertEquals(List.of(OPEN_DAY, LIBRARY), titles(list));
        assertFalse(texts(list).contains(CUP_FINAL));
        assertTrue(server.requests().toString(), AppHost.apiRequests(server).isEmpty());
    }

    @Test
    public void anEmptyOnlineAnswerShowsNoData() throws Exception {
        File empty = Files.createTempDirectory("nonews").toFile();
        Files.write(new File(empty, "news.json").toPath(), "[]".getBytes("UTF-8"));
        StubServer.start(empty);

        Activity list = openList(newsSection(app));
        assertTrue(AppHost.waitFor(() -> texts(list).contains(app.getString(R.string.nodata)), 8000));
        assertTrue(AppHost.apiRequests(server).get(0).contains("action=getnews"));
    }

    @Test
    public void aCategoryFromTheTreeIsSentAndOnlyItsNewsShow() throws Exception {
        // the extras the category tree's leaf gives: its own extras minus fromTabBar, category_id, leaf_name
        Intent leaf = newsSection(app).putExtra("category_id", "cat_community").putExtra("leaf_name", "Community");
        leaf.removeExtra("fromTabBar");
        Activity list = openList(leaf);
        assertTrue(AppHost.waitFor(() -> !titles(list).isEmpty(), 8000));
        assertTrue(server.requests().toString(), AppHost.apiRequests(server).get(0).contains("category=cat_community"));
        assertEquals(List.of(OPEN_DAY, LIBRARY), titles(list));
    }

    @Test
    public void aRowTapOpensTheNewsDetailWithItsId() throws Exception {
        Activity list = openList(newsSection(app));
        assertTrue(AppHost.waitFor(() -> texts(list).contains(CUP_FINAL), 8000));
        AppHost.clickRow(list, CUP_FINAL);

        Intent detail = AppHost.nextStarted();
        assertNotNull(detail);
        assertEquals(NewsDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("news_cup_final", detail.getStringExtra("uniqueid"));
    }

    @Test
    public void aLeafOfTheNewsTreeOpensTheNewsListFilteredByIt() throws Exception {
        Intent section = new Intent(app, CategoriesListActivity2.class)
                .putExtra("android_controller", "CategoriesListActivity2")
                .putExtra("component", "news")
                .putExtra("hasDetailViewActivity", "yes")
                .putExtra("title_key", "app_std_categories_view_title")
                .putExtra("fromTabBar", "fromTabBar");
        Activity tree = Robolectric.buildActivity(CategoriesListActivity2.class, section).setup().get();
        assertTrue(AppHost.waitFor(() -> texts(tree).contains("Community"), 8000));
        AppHost.clickRow(tree, "Community");

        Intent started = AppHost.nextStarted();
        assertNotNull("the leaf row's tap opened nothing", started);
        assertEquals(NewsListActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("cat_community", started.getStringExtra("category_id"));
        assertEquals("Community", started.getStringExtra("leaf_name"));
        assertEquals("news", started.getStringExtra("component"));
        assertFalse(started.hasExtra("fromTabBar"));

        server.clearRequests();
        Activity list = AppHost.launch(started);
        assertTrue(AppHost.waitFor(() -> !titles(list).isEmpty(), 8000));
        assertTrue(server.requests().toString(), AppHost.apiRequests(server).get(0).contains("category=cat_community"));
        assertEquals(List.of(OPEN_DAY, LIBRARY), titles(list));
    }

    // ---- helpers (also used by NewsDetailTest) ----

    static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The titles of the rows the list's adapter holds, in order (empty while the list is hidden). */
    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<String>();
        ListView list = AppHost.find(activity.getWindow().getDecorView(), ListView.class);
        if (list == null || list.getAdapter() == null || list.getVisibility() != View.VISIBLE) {
            return titles;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Map) {
                titles.add(String.valueOf(((Map<?, ?>) item).get("title")));
            }
        }
        return titles;
    }

    /** The content API requests (image downloads from the CDN hosts left out). */
    static int count(Context app, String tableAndWhere) {
        Cursor c = SQLiteHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

}
