package com.Fenronex;

import static com.Fenronex.NewsTest.*;
import static com.Fenronex.AppHost.apiRequests;
import static com.Fenronex.AppHost.networkDown;
import static com.Fenronex.AppHost.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ConfigurationInfo;
import android.graphics.*;
import android.location.*;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.google.android.gms.maps.*;
import com.nostra13.universalimageloader.core.*;
import com.zentetix.services.BackService;
import com.zentetix.v2.activities.detailview.*;
import com.zentetix.v2.activities.locations.*;
import com.zentetix.v2.appsettings.*;
import com.zentetix.v2.utils.AppPreference;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** Locations, their map and detail, club home and choice, places of interest. */
@RunWith(HostRunner.class)
public class LocationsTest {
    Application app;
    StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000; // the device's OpenGL ES 2, which the maps need
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /** A section as the homes start it; the rows have has_distance = YES. */
    Activity open(Class<?> type, String shown) throws Exception {
        return open(new Intent(app, type).putExtra("android_controller", type.getSimpleName()).putExtra("component", "locations")
                .putExtra("hasDetailViewActivity", "yes").putExtra("hasActiveGPS", "yes").putExtra("fromTabBar", "fromTabBar"), shown);
    }

    static Activity open(Intent intent, String shown) throws Exception {
        Activity screen = AppHost.launch(intent);
        assertTrue(shown, AppHost.waitFor(() -> texts(screen).contains(shown), 8000));
        return screen;
    }

    static List<String> texts(Object v) {
        return AppHost.visibleTexts(v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    String api(int i) {
        return AppHost.apiRequests(server).get(i);
    }

    static GoogleMap map(Activity screen, int id) {
        return ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    /** Taps the i-th button the screen added into the container: the intent's action and data. */
    static String click(Activity screen, int container, int i) {
        ((ViewGroup) screen.findViewById(container)).getChildAt(i).performClick();
        Intent fired = AppHost.nextStarted();
        return fired == null ? null : fired.getAction() + " " + fired.getData();
    }

    static Intent tap(View list, String row) {
        ListView rows = (ListView) list;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View view = rows.getAdapter().getView(i, null, rows);
            if (texts(view).contains(row)) {
                rows.performItemClick(view, i, rows.getAdapter().getItemId(i));
            }
        }
        return AppHost.nextStarted();
    }

    @Test
    public void theListIsCachedAndItsMapButtonOpensTheMap() throws Exception {
        Activity list = open(LocationsListActivity2.class, "Harbour Point");
        assertTrue(api(0), api(0).contains("action=getlocations&userid=1001&lat=0.0&lng=0.0"));
        assertTrue(AppHost.waitFor(() -> count(app, "app_locations") == 3, 8000));
        list.findViewById(R.id.tvbtn_mappa).performClick();
        Intent map = AppHost.nextStarted();
        assertEquals(LocationsOnMapActivity2.class.getName(), map.getComponent().getClassName());
        assertEquals(3, map.getIntExtra("updated_loc", 0));
    }

    @Test
    public void offlineTheListAndTheDetailComeFromTheDatabase() throws Exception {
        AppHost.networkDown(app);
        Activity list = open(LocationsListActivity2.class, "North Club");
        assertFalse(texts(list).contains("Harbour Point"));
        list.findViewById(R.id.tvbtn_mappa).performClick();
        assertNull("the map needs the network", AppHost.nextStarted());
        Activity detail = open(tap(find(list.getWindow().getDecorView(), ListView.class), "North Club"), "North Club");
        assertTrue(texts(detail).contains(app.getString(R.string.last_synced_uncompleted)));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.contacts_button)).getChildCount());
        assertTrue(AppHost.apiRequests(server).isEmpty());
    }

    @Test
    public void theMapShowsMyAddressAndOpensALocationToCallMailRouteAndKeep() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5034);
        here.setLongitude(-0.1195);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        open(LocationsListActivity2.class, "Central Club").findViewById(R.id.tvbtn_mappa).performClick();
        Activity screen = AppHost.launch(AppHost.nextStarted());
        GoogleMap map = map(screen, R.id.mapFragment);
        assertEquals(4, map.getMarkers().size()); // me and the 3 locations
        GoogleMap.InfoWindowAdapter windows = map.getInfoWindowAdapter();
        assertTrue(AppHost.waitFor(() -> windows.getInfoContents(map.getMarkers().get(0)) != null, 8000));
        assertTrue(server.requests().toString().contains("/maps/api/geocode/json?&sensor=true&latlng=51.5034,-0.1195"));
        assertTrue(texts(windows.getInfoContents(map.getMarkers().get(0))).contains("1 Market Square, Springfield"));
        screen.findViewById(R.id.img_btn1).performClick();
        assertTrue(map.getMarkers().get(0).isInfoWindowShown() && map.getZoom() == 18f);
        assertTrue(texts(windows.getInfoContents(map.getMarkers().get(1))).contains("Central Club"));
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));

        server.clearRequests();
        Activity detail = open(AppHost.nextStarted(), "Central Club");
        assertTrue(api(0), api(0).contains("action=getlocations") && api(0).contains("uniqid=loc_central&currency=USD&app_version=2"));
        assertTrue(text(detail, R.id.text).startsWith("Our main club: pool, gym and a cafe by the river."));
        detail.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))); // as a device draws it
        assertEquals(5, ((ViewGroup) detail.findViewById(R.id.contacts_button)).getChildCount());
        assertEquals(Intent.ACTION_CALL + " tel:+44 20 7946 0001", click(detail, R.id.contacts_button, 0));
        assertEquals(Intent.ACTION_SENDTO + " mailto:central@club.example", click(detail, R.id.contacts_button, 2));
        assertEquals(Intent.ACTION_VIEW + " http://maps.google.com/maps?saddr=51.5034,-0.1195&daddr=51.5072,-0.1276",
                click(detail, R.id.route_button, 0));
        assertEquals(1, map(detail, R.id.mapView).getMarkers().size());
        click(detail, R.id.add_to_favorites_button, 0);
        assertEquals(1, count(app, "app_favorites WHERE uniqueid = 'loc_central' AND type = 'location'"));
    }

    @Test
    public void theLocationLinksToItsHiddenSections() throws Exception {
        Activity screen = open(new Intent(app, LocationDetailActivity2.class).putExtra("uniqueid", "loc_central"),
                app.getString(R.string.events));
        ViewGroup links = screen.findViewById(R.id.internal_links_button);
        assertTrue(texts(links).containsAll(List.of("Courses", "Schedule", "Events", "Products")));
        links.getChildAt(0).performClick();
        assertEquals("loc_central", AppHost.nextStarted().getStringExtra("Id"));
        links.getChildAt(2).performClick();
        Intent events = AppHost.nextStarted();
        assertEquals("loc_central", events.getStringExtra("location_id"));
        assertTrue(events.getBooleanExtra("isInternalLink", false));
    }

    @Test
    public void theClubHomeShowsTheDefaultClubsNewsAndAnotherClubCanBeChosen() throws Exception {
        Activity home = open(LocationsHomeActivity2.class, "Open day at the town hall");
        assertTrue(texts(home).containsAll(List.of("Central Club", "LATEST NEWS", "FIND A LOCATION", "Harbour Point")));
        assertEquals("loc_central", AppPreference.getInstance(app).getString("default_location_id"));
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.gallery_thumbs)).getChildCount());
        assertTrue(api(0), api(0).contains("action=getlocations&userid=1001&lat=0.0&lng=0.0&limit=100"));
        assertTrue(api(1).contains("action=getnews") && api(2).contains("action=getevents&userid=1001&request_type=current_events"));
        assertEquals("locations_home", tap(home.findViewById(R.id.newsList), "Open day at the town hall").getStringExtra("from"));

        home.findViewById(R.id.changePlace).performClick();
        ListView clubs = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listViewLocations);
        for (int i = 0; i < clubs.getCount(); i++) {
            View row = clubs.getAdapter().getView(i, null, clubs);
            if (texts(row).contains("North Club")) {
                row.performClick();
            }
        }
        assertEquals("loc_north", AppPreference.getInstance(app).getString("default_location_id"));
        assertEquals("North Club", text(home, R.id.tvPlaceName));
        assertTrue(AppHost.waitFor(() -> AppHost.apiRequests(server).size() == 6, 8000));
        assertTrue(api(3).contains("action=getlocations"));
    }

    @Test
    public void offlineTheClubHomeSaysNoNetwork() throws Exception {
        AppHost.networkDown(app);
        open(LocationsHomeActivity2.class, app.getString(R.string.nonet));
        assertTrue(AppHost.apiRequests(server).isEmpty());
    }

    /** Both POI screens size the left menu's handle, which only the left-drawer navigation has. */
    Activity places(Class<?> type) throws Exception {
        IPConstants.app_settings.put("navigation", "left_drawer_menu");
        Activity screen = open(type, "5 Km");
        assertTrue(AppHost.waitFor(() -> map(screen, R.id.mapFragment).getMarkers().size() > 1, 8000));
        return screen;
    }

    @Test
    public void thePlacesMapKeepsItsListInADrawerAndOpensAPlace() throws Exception {
        Activity screen = places(LocationsPOIsListActivityNew2.class);
        GoogleMap map = map(screen, R.id.mapFragment);
        assertEquals(3, map.getMarkers().size());
        assertTrue(api(0), api(0).contains("action=getpoi&userid=1001&lat=0.0&lng=0.0"));
        assertTrue(AppHost.waitFor(() -> count(app, "app_points_of_interest WHERE icon = 'f238' AND color = '2161c4'") == 1, 8000));
        View list = screen.findViewById(R.id.ptr_listview);
        assertFalse(list.isShown());
        screen.findViewById(R.id.bottom_handle).performClick();
        assertTrue(AppHost.waitFor(() -> list.isShown() && texts(list).contains("Riverside Park"), 2000));
        assertTrue(texts(map.getInfoWindowAdapter().getInfoContents(map.getMarkers().get(0))).contains("Town Museum"));
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(0));

        server.clearRequests();
        Activity detail = open(AppHost.nextStarted(), "Town Museum");
        assertTrue(api(0), api(0).contains("action=getpoi") && api(0).contains("uniqid=poi_museum&currency=USD&app_version=2"));
        assertEquals(Intent.ACTION_VIEW + " http://www.museum.example", click(detail, R.id.contacts_button, 2));
        assertTrue(click(detail, R.id.route_button, 0).endsWith("&daddr=51.5194,-0.1270"));
        click(detail, R.id.add_to_favorites_button, 0);
        assertEquals(1, count(app, "app_favorites WHERE uniqueid = 'poi_museum' AND type = 'poi'"));
    }

    @Test
    public void offlineThePlacesMapShowsTheStoredPlaces() throws Exception {
        AppHost.networkDown(app);
        assertEquals(2, map(places(LocationsPOIsListActivityNew2.class), R.id.mapFragment).getMarkers().size());
        assertTrue(AppHost.apiRequests(server).isEmpty());
    }

    @Test
    public void theListUnderTheMapZoomsByRadiusAndOpensAPlace() throws Exception {
        Activity screen = places(LocationsPOIsListActivity2.class);
        assertTrue(AppHost.waitFor(() -> texts(screen).contains("Town Museum"), 8000));
        screen.findViewById(3).performClick(); // 5 Km
        assertEquals(12.6f, map(screen, R.id.mapFragment).getZoom(), 0.01);
        assertEquals("poi_park", tap(screen.findViewById(android.R.id.list), "Riverside Park").getStringExtra("uniqueid"));
    }

    @Test
    public void theTickerServiceBroadcastsEverySecondThoughNothingStartsIt() throws Exception {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, LocationsHomeActivity2.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
        Robolectric.buildService(BackService.class).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("BackService", sent.get(1).getAction());
        assertEquals("100", sent.get(1).getStringExtra("counter"));
    }
}
