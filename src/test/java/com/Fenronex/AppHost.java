package com.Fenronex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DbManager;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part, as Android does it: the app's data directory under /data/data/<package>, the
 * permissions granted at install (target SDK 22), a fresh process for each test.
 */
public final class AppHost {

    private AppHost() {
    }

    /** A new process: the app's statics cleared, its data directory and permissions set up. */
    public static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPConstants.app_settings.clear();
        DbManager.getInstance(app).terminateManager();
        clearStatic("com.zentetix.v2.database.SQLiteHelper", "mInstance");
        clearStatic("com.zentetix.v2.utils.AppPreference", "mAppPreference");
        clearStatic("com.zentetix.v2.utils.CacheManager", null);
        clearStatic("com.facebook.Session", "activeSession");
        com.zentetix.v2.androidlib.ActivitiesHolder.iPops.clear();
        com.zentetix.v2.androidlib.ActivitiesHolder.iActivities.clear();
        com.zentetix.v2.androidlib.ActivitiesHolder.iChildActivities.clear();
        // the screens each class keeps of its last instance belong to the process that made them
        for (String screen : SCREENS_KEPT) {
            for (Field field : Class.forName(screen).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                        && Activity.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }

        // On a device /data/data/<package> is the app's data directory; here it points at Robolectric's.
        Path dataDir = app.getDatabasePath("db.db").getParentFile().getParentFile().toPath();
        Files.createDirectories(dataDir.resolve("databases"));
        Path link = Paths.get("/data/data/" + app.getPackageName());
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, dataDir);

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        return app;
    }

    private static final String[] SCREENS_KEPT = {
            "com.zentetix.v2.androidlib.BaseAppActivity", "com.zentetix.v2.androidlib.GenericTabActivity",
            "com.Fenronex.AppTabBarActivity", "com.Fenronex.SlidingNavigationActivity", "com.Fenronex.DashBoardActivity",
            "com.zentetix.v2.activities.CoursesListActivity2", "com.zentetix.v2.activities.locations.LocationsHomeActivity2",
            "com.zentetix.v2.activities.detailview.EventDetailActivity2", "com.zentetix.v2.activities.events.EventsViewPagerActivity2",
            "com.zentetix.v2.activities.vouchers.VouchersViewPagerActivity", "com.zentetix.v2.activities.gallery.PhotoGalleryViewPagerActivity2",
            "com.zentetix.v2.activities.bookings.BookingDetailActivity2", "com.zentetix.v2.activities.bookings.BookingDaySelectionActivity2",
            "com.zentetix.v2.activities.bookings.BookingViewPagerActivity2", "com.zentetix.v2.activities.loginregistration.GroupLoginActivity"};

    private static void clearStatic(String className, String fieldName) throws Exception {
        Class<?> type = Class.forName(className);
        for (Field field : type.getDeclaredFields()) {
            boolean isStatic = java.lang.reflect.Modifier.isStatic(field.getModifiers());
            boolean isFinal = java.lang.reflect.Modifier.isFinal(field.getModifiers());
            if (isStatic && !isFinal && !field.getType().isPrimitive()
                    && (fieldName == null || field.getName().equals(fieldName))) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** The server stand-in, running on this machine, with its data as shipped and no requests yet. */
    public static StubServer server() {
        StubServer server = StubServer.start(new File("stubs/server-data"));
        server.reset();
        return server;
    }

    /** Runs the main looper and lets background work finish until the condition holds, or times out. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException notYet) {
                // a view the condition reads is not there yet
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The user scrolls the list to its last row: its scroll listener hears it, as on a device. */
    public static void scrollToEnd(AbsListView list) throws Exception {
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field.get(list);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        int total = list.getAdapter().getCount();
        scroll.onScroll(list, total - 3, 3, total);
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names, as the host does. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The texts the screen shows: every visible TextView's text, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The titles of the sections the homes show, as the shipped data and the test's own rows give
     * them: active and visible controllers in their order, of one mainCategory when one is named.
     */
    public static List<String> sectionTitles(Application app, String mainCategory) {
        List<String> titles = new ArrayList<String>();
        android.database.Cursor rows = com.zentetix.v2.database.SQLiteHelper.getInstance(app).getTabControllers("YES", "YES");
        while (rows.moveToNext()) {
            String group = rows.getString(rows.getColumnIndexOrThrow("mainCategory"));
            if (mainCategory == null || mainCategory.equalsIgnoreCase(group)) {
                titles.add(IPConstants.app_settings.get(rows.getString(rows.getColumnIndexOrThrow("title_key"))));
            }
        }
        rows.close();
        return titles;
    }

    /** The database file as the app's DbManager knows it. */
    public static File dbFile() {
        return new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/databases/db.db");
    }

    /** Taps the list row that shows the text, as a finger does. */
    public static void clickRow(Activity activity, String text) {
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.visibleTexts(row).contains(text)) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }


    /** The first visible view of the type, in layout order. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog on top, once it shows a button with the text. */
    public static Dialog dialogWith(String button) throws InterruptedException {
        assertTrue("a dialog with " + button, waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button) != null, 10000));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's button with the text. */
    public static void click(Dialog dialog, String text) {
        View button = button(dialog.getWindow().getDecorView(), text);
        assertNotNull(text + " button", button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first button that shows the text, or null. */
    public static View button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = button(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The requests the server stand-in got for its content and login hosts, not the image fetches. */
    public static List<String> apiRequests(StubServer server) {
        List<String> api = new ArrayList<String>();
        for (String request : server.requests()) {
            if (request.contains("://api.")) {
                api.add(request);
            }
        }
        return api;
    }

    /** The device loses its network, as the system reports it. */
    public static void networkDown(Context app) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
