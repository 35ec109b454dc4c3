package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentetix.v2.activities.CoursesGroupedListActivity2;
import com.zentetix.v2.activities.locations.LocationsListActivity2;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.HackyColorParser;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** The REST task's fetch against the server stand-in and without a network; the colours of the settings; the lists' pages and taps. */
@RunWith(HostRunner.class)
public class RestRulesTest {

    private Activity activity;
    private AsyncTask<String, Integer, Void> task;

    @Before
    public void setUp() throws Exception {
        AppHost.install();
        AppHost.server();
        IPConstants.app_settings.put("userid", "1001");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        task = new AsyncTask<String, Integer, Void>(activity, false) {
            @Override
            protected Void doInBackground(String... urls) {
                return null;
            }

            @Override
            public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
            }

            @Override
            public String setupRequest() {
                return getBaseUrl("getnews");
            }
        };
    }

    @Test
    public void aQueryReturnsTheServersAnswer() {
        String body = task.queryRESTurl(activity, task.setupRequest(), null, null);
        assertTrue(body, body.startsWith("{") && body.contains("\"data\""));
    }

    @Test
    public void withoutNetworkTheQueryGivesNothingAndShowsTheErrorView() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        View errorView = new View(activity);
        errorView.setVisibility(View.GONE);
        LinearLayout progress = new LinearLayout(activity);

        assertNull(task.queryRESTurl(activity, task.setupRequest(), errorView, progress));
        AppHost.waitFor(() -> errorView.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void colourSettingsReadInEveryWrittenForm() {
        assertEquals(0xFFF09F1F, HackyColorParser.parseColor("#f09f1f"));
        assertEquals(0xFFE7E7E7, HackyColorParser.parseColor("e7e7e7"));
        assertEquals(0xFF333333, HackyColorParser.parseColor("333"));
        assertEquals(0xCC33B5E5, HackyColorParser.parseColor("CC33B5E5"));
        assertEquals(Color.BLACK, HackyColorParser.parseColor("clear"));
        assertEquals(Color.BLACK, HackyColorParser.parseColor(null));
    }

    @Test
    public void listsShowEveryPageAndATappedRowOpensItsOwnItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettingsLoader.getAppLife(app);
        File data = Files.createTempDirectory("lists").toFile();
        String shipped = Files.readString(Path.of("stubs/server-data/news.json"));
        JSONArray news = new JSONArray(), courses = new JSONArray(Files.readString(Path.of("stubs/server-data/courses.json")));
        for (int i = 1; i <= 22; i++) { // 3 pages: 10, 10 and 2 rows
            news.put(new JSONArray(shipped).getJSONObject(0).put("uniqueid", "n" + i).put("title", "News " + i));
        }
        Files.writeString(data.toPath().resolve("news.json"), news.toString());
        JSONArray reversed = new JSONArray(); // clubs North, Harbour, Central, Central: not in the order the list groups them
        for (int i = courses.length() - 1; i >= 0; i--) {
            reversed.put(courses.get(i));
        }
        Files.writeString(data.toPath().resolve("courses.json"), reversed.toString());
        Files.copy(new File("stubs/server-data/locations.json").toPath(), new File(data, "locations.json").toPath());
        StubServer.start(data);

        // a paged list shows all its pages, the last one (2 rows, next = EOF) too
        Activity newsList = NewsTest.openList(NewsTest.newsSection(app));
        for (int shown : new int[] {10, 20, 22}) {
            assertTrue(shown + " rows", AppHost.waitFor(() -> NewsTest.titles(newsList).size() == shown, 8000));
            AppHost.scrollToEnd(AppHost.find(newsList.getWindow().getDecorView(), ListView.class));
        }
        assertEquals("News 22", NewsTest.titles(newsList).get(21));

        // a row of the list the category popup filtered opens its own item
        Activity locations = LocationsTest.open(section(app, LocationsListActivity2.class, "locations"), "Harbour Point");
        assertTrue(AppHost.waitFor(() -> NewsTest.count(app, "app_locations WHERE category = 'Partners'") == 1, 8000));
        locations.findViewById(R.id.tvspinner_filter).performClick();
        ListView categories = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvCategory);
        categories.getAdapter().getView(3, null, categories).performClick(); // Partners, after the header, all categories, Clubs
        assertTrue(AppHost.waitFor(() -> !LocationsTest.texts(locations).contains("Central Club"), 8000));
        AppHost.clickRow(locations, "Harbour Point"); // the last of the list before the filter
        assertEquals("loc_harbour", AppHost.nextStarted().getStringExtra("uniqueid"));
        locations.findViewById(R.id.tvspinner_filter).performClick();
        categories = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvCategory);
        categories.getAdapter().getView(1, null, categories).performClick(); // all categories
        assertTrue(AppHost.waitFor(() -> LocationsTest.texts(locations).contains("Central Club"), 8000));

        // a course of the list grouped by club opens its own course
        Activity grouped = LocationsTest.open(section(app, CoursesGroupedListActivity2.class, "activities"), "Sailing");
        AppHost.clickRow(grouped, "Sailing");
        assertEquals("course_sailing", AppHost.nextStarted().getStringExtra("uniqueid"));
    }

    /** A section as the homes start it. */
    private static Intent section(Context app, Class<?> type, String component) {
        return new Intent(app, type).putExtra("android_controller", type.getSimpleName()).putExtra("component", component)
                .putExtra("hasDetailViewActivity", "yes").putExtra("hasActiveGPS", "yes").putExtra("fromTabBar", "fromTabBar");
    }
}
