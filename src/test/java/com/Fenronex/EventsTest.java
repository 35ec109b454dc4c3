package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydaria.helper.NiceSupportMapFragment;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.utils.TimeDateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Events by time tabs / one list, offline; a location's events; detail; calendar; videos. */
@RunWith(HostRunner.class)
public class EventsTest {
    static final String EVENTS = "com.zentetix.v2.activities.";
    static final String JAZZ = "Jazz on the river", FAIR = "Summer fair", MARKET = "Saturday food market", RUN = "City marathon";
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    /** The section as a home opens it (C). */
    private Activity tabs(String title) throws Exception {
        return open(new Intent().setClassName(app, EVENTS + "events.EventsViewPagerActivity2").putExtra("android_controller", "EventsViewPagerActivity2")
                .putExtra("component", "events").putExtra("fromTabBar", "fromTabBar"), title);
    }

    /** LocationDetailActivity2's internal link. */
    private Activity location(String title) throws Exception {
        return open(new Intent().setClassName(app, EVENTS + "events.EventsListActivity2").putExtra("location_id", "loc_central").putExtra("isInternalLink", true), title);
    }

    private static Activity open(Intent intent, String title) throws Exception {
        Activity a = AppHost.launch(intent);
        assertTrue(title, AppHost.waitFor(() -> rows(a).contains(title) || texts(a).contains(title), 8000));
        return a;
    }

    /** The titles of all lists' rows (every pager page). */
    static List<String> rows(Activity a) {
        List<String> titles = new ArrayList<>();
        for (ListView l : lists(a.getWindow().getDecorView(), new ArrayList<>())) {
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                Object row = l.getAdapter().getItem(i);
                if (row instanceof Map) titles.add((String) ((Map<?, ?>) row).get("title"));
            }
        }
        return titles;
    }

    private static List<ListView> lists(View v, List<ListView> found) {
        if (v instanceof ListView && v.getVisibility() == View.VISIBLE) found.add((ListView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    /** Taps the row, opens the detail it asks for. */
    private Activity detail(Activity list, String title) throws Exception {
        for (ListView l : lists(list.getWindow().getDecorView(), new ArrayList<>())) {
            for (int i = 0, p; i < l.getChildCount(); i++) {
                if (AppHost.visibleTexts(l.getChildAt(i)).contains(title)) {
                    l.performItemClick(l.getChildAt(i), p = l.getPositionForView(l.getChildAt(i)), l.getItemIdAtPosition(p));
                }
            }
        }
        Intent open = AppHost.nextStarted();
        assertEquals(EVENTS + "detailview.EventDetailActivity2", open.getComponent().getClassName());
        return open(open, title);
    }

    static List<String> texts(Activity a) { return AppHost.visibleTexts(a.getWindow().getDecorView()); }

    private NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    /** The first API request with the part, or "". */
    private String api(String part) {
        return server.requests().stream().filter(r -> r.contains("action=") && r.contains(part)).findFirst().orElse("");
    }

    private boolean toast(int message) throws InterruptedException {
        AppHost.waitFor(() -> false, 100);
        return AppHost.visibleTexts(ShadowToast.getLatestToast().getView()).contains(app.getString(message));
    }

    @Test
    public void theServersActiveTabsEachWithItsOwnWindow() throws Exception {
        Activity a = tabs(MARKET);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("On now|Coming up|Archive", pager.getAdapter().getPageTitle(0) + "|" + pager.getAdapter().getPageTitle(1) + "|" + pager.getAdapter().getPageTitle(2));
        assertTrue(AppHost.waitFor(() -> rows(a).containsAll(List.of(MARKET, JAZZ, RUN)), 8000));
        assertFalse(rows(a).contains(FAIR));
        pager.setCurrentItem(2);
        assertTrue(AppHost.waitFor(() -> rows(a).contains(FAIR), 8000));
        assertTrue(api("request_type=past_events").contains("action=getevents"));
    }

    @Test
    public void offlineTheCachedTabsPageTheDatabaseAndNothingCachedSaysNoNetwork() throws Exception {
        NetworkInfo up = network(null);
        tabs(app.getString(R.string.nonet));
        network(up);
        tabs(RUN);

        network(null);
        server.clearRequests();
        Activity a = tabs(MARKET);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        assertTrue("shipped row", AppHost.waitFor(() -> rows(a).contains(FAIR), 8000));
        assertTrue(AppHost.waitFor(() -> rows(a).contains(RUN), 8000));
        assertEquals("", api(""));
    }

    @Test
    public void withoutActiveTabsOneListHoldsEveryRow() throws Exception {
        File data = Files.createTempDirectory("events").toFile();
        Files.copy(new File("stubs/server-data/events.json").toPath(), new File(data, "events.json").toPath());
        Files.writeString(new File(data, "events_settings.json").toPath(), "{\"tab_settings\":[{\"active\":\"0\",\"tab_language_key\":\"past_tab\"}]}");
        StubServer.start(data);
        Activity a = tabs(FAIR);
        assertTrue(rows(a).containsAll(List.of(JAZZ, RUN, MARKET)));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void aLocationsEventsOfflineFromTheDatabaseAndOnlineFromTheServer() throws Exception {
        NetworkInfo up = network(null);
        Activity off = location(FAIR);
        assertEquals(List.of(JAZZ, FAIR), rows(off));
        Activity d = detail(off, JAZZ);
        assertTrue(texts(d).containsAll(List.of(app.getString(R.string.last_synced_completed), "2024-05-18 09:30")));
        assertEquals("", api(""));

        network(up);
        Activity a = location(FAIR);
        assertEquals(List.of(JAZZ, FAIR), rows(a));
        assertTrue(api("location_id=loc_central").contains("action=getevents"));
    }

    @Test
    public void theDetailShowsLabelsMapContactsAndLinksToItsLocation() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000; // the device's OpenGL ES 2
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        Activity d = detail(tabs(JAZZ), JAZZ);
        assertTrue(api("uniqid=ev_jazz_night").contains("request_type=future_events"));
        assertTrue(texts(d).containsAll(List.of("20 Jun 2099", "20:30", "12.00", "Music", "CENTRAL CLUB", "10 River Street, Springfield", "+441234567890")));
        Object map = ((FragmentActivity) d).getSupportFragmentManager().findFragmentById(R.id.mapView);
        assertEquals(51.5072, ((NiceSupportMapFragment) map).getMap().getMarkers().get(0).getPosition().latitude, 1e-6);

        ((ViewGroup) d.findViewById(R.id.contacts_button)).getChildAt(0).performClick();
        assertEquals("tel:+441234567890", AppHost.nextStarted().getDataString());
        d.findViewById(R.id.topView).performClick();
        Intent[] loc = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (loc[0] = AppHost.nextStarted()) != null, 8000));
        assertTrue(api("action=getlocations").contains("uniqid=loc_central"));
        assertEquals(EVENTS + "detailview.LocationDetailActivity2", loc[0].getComponent().getClassName());
        assertEquals("loc_central", loc[0].getStringExtra("uniqueid"));

        network(null);
        d.findViewById(R.id.topView).performClick();
        assertTrue(toast(R.string.std_error_connection_message3_toast));
    }

    @Test
    public void addingToTheCalendarHandsTheEventToTheCalendarOnce() throws Exception {
        Activity d = detail(location(JAZZ), JAZZ);
        long start = TimeDateUtils.prepareDateToCalendar("2099-06-20", "20:30");
        View add = ((ViewGroup) d.findViewById(R.id.share_button)).getChildAt(1);
        shadowOf(app.getContentResolver()).setCursor(calendar(null, 0));
        add.performClick();
        assertTrue(toast(R.string.std_add_calendar_success_message));
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(JAZZ, row.getAsString("title"));
        assertEquals(start, (long) row.getAsLong("dtstart"));
        assertEquals(start + 150 * 60000L, (long) row.getAsLong("dtend"));

        shadowOf(app.getContentResolver()).setCursor(calendar(JAZZ, start + 3600000L));
        add.performClick();
        assertTrue(toast(R.string.std_error_add_calendar_error_exists_message));
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());

        // with a calendar app the event goes to its editor
        android.content.pm.ResolveInfo calendarApp = new android.content.pm.ResolveInfo();
        calendarApp.activityInfo = new android.content.pm.ActivityInfo();
        calendarApp.activityInfo.packageName = calendarApp.activityInfo.name = "calendar";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event"), calendarApp);
        shadowOf(app.getContentResolver()).setCursor(calendar(null, 0));
        add.performClick();
        Intent insert = AppHost.nextStarted();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(start, insert.getLongExtra("beginTime", 0));
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void anEventWithoutPictureShowsItsVideosAndATapPlaysOne() throws Exception {
        Activity d = detail(tabs(MARKET), MARKET);
        assertEquals(View.VISIBLE, d.findViewById(R.id.video_gallery_container).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.pic).getVisibility());
        assertTrue(AppHost.waitFor(() -> texts(d).containsAll(List.of("A Morning At The Market", "1 of 1")), 8000));
        ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) d.findViewById(R.id.galley_view_pager)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) if (page.getChildAt(i).hasOnClickListeners()) page.getChildAt(i).performClick();
        Intent play = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://video.example/watch/market", play.getDataString());
    }

    /** The device's calendar: one event (title, start) or none. */
    private static BaseCursor calendar(String title, long start) {
        return new BaseCursor() {
            int pos;
            @Override public int getCount() { return title == null ? 0 : 1; }
            @Override public boolean moveToFirst() { pos = 0; return getCount() > 0; }
            @Override public boolean moveToNext() { return ++pos < getCount(); }
            @Override public String getString(int column) { return column == 1 ? title : String.valueOf(start); }
            @Override public void close() { }
        };
    }
}
