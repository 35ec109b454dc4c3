package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabWidget;

import com.zentetix.v2.activities.detailview.NewsDetailActivity2;
import com.zentetix.v2.activities.favorites.FavoritesEComProductsListActivity2;
import com.zentetix.v2.activities.favorites.FavoritesListsTabActivity2;
import com.zentetix.v2.activities.favorites.FavoritesNewsListActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.database.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A favourites tab per section with favourites, and news favourites: open, remove. */
@RunWith(HostRunner.class)
public class FavoritesTest {

    private Application app;
    private SQLiteHelper db;
    private static final String OPEN_DAY = "Open day at the town hall";

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        AppHost.server();
        AppSettingsLoader.getAppLife(app);
        db = SQLiteHelper.getInstance(app);
    }

    private TabActivity favorites() {
        return (TabActivity) MeSectionsTest.open(app, FavoritesListsTabActivity2.class, "favorites");
    }

    private static ListView list(Activity tab) {
        return (ListView) tab.findViewById(R.id.favorites_list_view);
    }

    private static List<String> texts(View view) {
        return AppHost.visibleTexts(view);
    }

    /** Answers the removal question with Yes. */
    private static void confirm() throws InterruptedException {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("Remove this item from your favourites?"));
        for (View v : dialog.getTouchables()) {
            if (v instanceof Button && "Yes".contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        AppHost.waitFor(() -> true, 0);
    }

    private long stored() {
        return android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "app_favorites");
    }

    @Test
    public void oneTabPerActiveVisibleSectionWithFavourites() throws Exception {
        db.getWritableDatabase().execSQL("UPDATE app_controllers SET active = 'NO' WHERE android_controller"
                + " NOT IN ('NewsListActivity2', 'EComProductsListActivity2', 'VideoGalleriesListActivity2')");
        db.getWritableDatabase().execSQL("UPDATE app_controllers SET visible = 'NO' WHERE android_controller = ?",
                new Object[] {"VideoGalleriesListActivity2"});
        db.addFavorites("news_open_day", "news");

        TabActivity favs = favorites();
        TabWidget tabs = favs.getTabHost().getTabWidget();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.addAll(texts(tabs.getChildTabViewAt(i)));
        }
        assertEquals(List.of("News", "Library"), titles);
        Activity news = favs.getLocalActivityManager().getCurrentActivity();
        assertTrue(news instanceof FavoritesNewsListActivity2);
        assertTrue(texts(list(news)).contains(OPEN_DAY));

        favs.getTabHost().setCurrentTab(1);
        Activity library = favs.getLocalActivityManager().getCurrentActivity();
        assertTrue(library instanceof FavoritesEComProductsListActivity2);
        assertTrue(texts(library.getWindow().getDecorView()).contains(app.getString(R.string.nofavorites)));
    }

    @Test
    public void aFavouriteOpensTheNewsDetailAndALongPressOrASwipeRemovesIt() throws Exception {
        db.addFavorites("news_open_day", "news");
        db.addFavorites("news_new_library", "news");
        TabActivity favs = favorites();
        Activity news = favs.getLocalActivityManager().getCurrentActivity();
        shadowOf(news).setParent(favs); // on Android a tab's activity has the tab activity as parent
        ListView list = list(news);
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 2, 3000));

        int open = texts(list.getChildAt(0)).contains(OPEN_DAY) ? 0 : 1;
        list.performItemClick(list.getChildAt(open), open, open);
        Intent detail = AppHost.nextStarted();
        assertEquals(NewsDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("news_open_day", detail.getStringExtra("uniqueid"));
        assertEquals("yes", detail.getStringExtra("from_favorite"));

        ((ViewGroup) list).getChildAt(1 - open).performLongClick();
        confirm();
        assertEquals(1, stored());
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 1, 3000));
        assertTrue(texts(list).contains(OPEN_DAY));

        // a swipe over the row, then its tap: asks to remove instead of opening
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener swipe = shadowOf(list).getOnTouchListener();
        swipe.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        swipe.onTouch(list, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 900, 25, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(AppHost.nextStarted());
        confirm();
        assertEquals(0, stored());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(texts(news.getWindow().getDecorView()).contains(app.getString(R.string.nofavorites)));
    }
}
