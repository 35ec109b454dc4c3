package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.TextView;

import com.zentetix.v2.activities.category.CategoriesListActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.database.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

/** The category tree, from the server and from app_categories; and the error view's kinds. */
@RunWith(HostRunner.class)
public class CategoryTreeTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    private Activity open(String component) {
        Intent section = new Intent(app, CategoriesListActivity2.class)
                .putExtra("android_controller", "CategoriesListActivity2")
                .putExtra("component", component)
                .putExtra("hasDetailViewActivity", "yes")
                .putExtra("fromTabBar", "fromTabBar");
        return Robolectric.buildActivity(CategoriesListActivity2.class, section).setup().get();
    }

    private static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void theTreeComesFromTheServerAndANodeWithChildrenOpensTheNextLevel() throws Exception {
        Activity tree = open("news");
        assertTrue(AppHost.waitFor(() -> texts(tree).contains("Sport"), 8000));
        assertTrue(texts(tree).contains("Community"));
        assertFalse(texts(tree).contains("Football"));
        List<String> asked = AppHost.apiRequests(server);
        assertTrue(asked.get(0).contains("action=getcategories") && asked.get(0).contains("component=news&parent_id=0"));
        Cursor cached = SQLiteHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT insertdate FROM app_categories WHERE uniqueid = ?", new String[] {"cat_sport"});
        assertTrue(cached.moveToFirst() && cached.getString(0).length() > 0);
        cached.close();

        AppHost.clickRow(tree, "Sport");
        assertTrue(AppHost.waitFor(() -> texts(tree).contains("Football"), 8000));
        assertFalse(texts(tree).contains("Community"));
        List<String> drilled = AppHost.apiRequests(server);
        assertTrue(drilled.get(drilled.size() - 1).contains("parent_id=cat_sport"));
        assertTrue("breadcrumb", texts(tree).contains("Sport"));
    }

    @Test
    public void offlineTheTreeComesFromTheDatabase() throws Exception {
        AppHost.networkDown(app);
        Activity tree = open("news");
        assertTrue(AppHost.waitFor(() -> texts(tree).contains("Sport"), 8000));
        assertTrue(texts(tree).contains("Community"));
        assertTrue(AppHost.apiRequests(server).isEmpty());
    }

    @Test
    public void anEmptyAnswerShowsNoDataAndRetryAsksAgain() throws Exception {
        Activity tree = open("events");
        assertTrue(AppHost.waitFor(() -> texts(tree).contains(app.getString(R.string.nodata)), 8000));
        int asked = AppHost.apiRequests(server).size();

        tree.findViewById(R.id.tvButtonRetry).performClick();
        assertTrue(AppHost.waitFor(() -> AppHost.apiRequests(server).size() > asked, 8000));
        assertTrue(AppHost.apiRequests(server).get(asked).contains("component=events&parent_id=0"));
    }

    @Test
    public void offlineWithNothingStoredShowsNoNetwork() throws Exception {
        AppHost.networkDown(app);
        Activity tree = open("events");
        assertTrue(AppHost.waitFor(() -> texts(tree).contains(app.getString(R.string.nonet)), 8000));
    }

    @Test
    public void aFullPageWithANextLinkLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        File data = Files.createTempDirectory("paging").toFile();
        StringBuilder rows = new StringBuilder("[");
        for (int i = 1; i <= 12; i++) {
            rows.append(i > 1 ? "," : "").append("{\"uniqueid\":\"shop").append(i).append("\",\"name\":\"Aisle ")
                    .append(i).append("\",\"component\":\"shop\",\"parent_id\":\"0\",\"break_category_tree\":\"0\",")
                    .append("\"ordering\":\"").append(i).append("\"}");
        }
        Files.write(new File(data, "categories.json").toPath(), rows.append("]").toString().getBytes("UTF-8"));
        StubServer.start(data);

        Activity tree = open("shop");
        assertTrue(AppHost.waitFor(() -> AppHost.find(tree.getWindow().getDecorView(), ListView.class) != null, 8000));
        ListView list = AppHost.find(tree.getWindow().getDecorView(), ListView.class);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10, 8000));
        assertFalse(adapterTexts(list).contains("=Aisle 11"));

        AppHost.scrollToEnd(list);

        assertTrue(AppHost.waitFor(() -> adapterTexts(list).contains("=Aisle 12"), 8000));
        List<String> paged = AppHost.apiRequests(server);
        assertTrue(paged.get(paged.size() - 1).contains("page=2"));
    }

    private static String adapterTexts(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(list.getAdapter().getItem(i)).append('\n');
        }
        return rows.toString();
    }

}
