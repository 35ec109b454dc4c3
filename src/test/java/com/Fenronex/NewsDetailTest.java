package com.Fenronex;

import static com.Fenronex.NewsTest.CUP_FINAL;
import static com.Fenronex.NewsTest.LIBRARY;
import static com.Fenronex.NewsTest.OPEN_DAY;
import static com.Fenronex.AppHost.apiRequests;
import static com.Fenronex.NewsTest.count;
import static com.Fenronex.NewsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.view.ViewPager;

import com.zentetix.v2.activities.detailview.NewsDetailActivity2;
import com.zentetix.v2.activities.gallery.PhotoGalleryViewPagerActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.othersactivities.ShareActivity;
import com.zentetix.v2.utils.TimeDateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The news detail online, offline and without id; favourite; share; gallery. */
@RunWith(HostRunner.class)
public class NewsDetailTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    /** The news list as a home opens it; returns the list so more rows can be tapped. */
    private Activity newsList(String waitForTitle) throws Exception {
        Activity list = NewsTest.openList(NewsTest.newsSection(app));
        assertTrue(AppHost.waitFor(() -> texts(list).contains(waitForTitle), 8000));
        return list;
    }

    /** The intent the list's row tap fires. */
    private static Intent tap(Activity list, String title) {
        AppHost.clickRow(list, title);
        Intent detail = AppHost.nextStarted();
        assertNotNull("row tap opened nothing", detail);
        assertEquals(NewsDetailActivity2.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    private static Activity openDetail(Intent intent, String title) throws Exception {
        Activity detail = AppHost.launch(intent);
        assertTrue("detail shows " + title, AppHost.waitFor(() -> texts(detail).contains(title), 8000));
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ClickableLayout the detail added into a button container. */
    private static View button(Activity detail, int containerId) {
        ViewGroup container = (ViewGroup) detail.findViewById(containerId);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }

    @Test
    public void onlineTheDetailShowsTheServersItem() throws Exception {
        Intent intent = tap(newsList(OPEN_DAY), OPEN_DAY);
        assertEquals("news_open_day", intent.getStringExtra("uniqueid"));
        server.clearRequests();

        Activity detail = openDetail(intent, OPEN_DAY);
        String request = AppHost.apiRequests(server).get(0);
        assertTrue(request, request.contains("action=getnews") && request.contains("uniqid=news_open_day")
                && request.contains("app_version=2"));

        assertEquals(TimeDateUtils.formatDate("2024-05-18"), text(detail, R.id.date));
        assertTrue(text(detail, R.id.date).contains("2024"));
        assertTrue(text(detail, R.id.text).startsWith("The town hall opens its doors to everyone on Saturday."));
        assertEquals(View.GONE, detail.findViewById(R.id.sync).getVisibility());
        assertTrue(AppHost.visibleTexts(button(detail, R.id.website_button)).contains(app.getString(R.string.std_link_website)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gallery_container).getVisibility());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.gallery_thumbs)).getChildCount());

        // the main picture comes from the CDN; the detail is stored as synced with its gallery
        assertTrue(server.requests().toString(),
                AppHost.waitFor(() -> server.requests().toString().contains("x0/blue.png"), 8000));
        assertTrue(AppHost.waitFor(() -> count(app, "app_relatedimages WHERE uniqueid = 'news_open_day'") == 2, 8000));
        assertEquals(1, count(app, "app_news WHERE uniqueid = 'news_open_day' AND insertdate <> ''"));
    }

    @Test
    public void offlineTheDetailComesFromAppNewsWithItsSyncBar() throws Exception {
        AppHost.networkDown(app);
        Activity list = newsList(OPEN_DAY);
        Activity openDay = openDetail(tap(list, OPEN_DAY), OPEN_DAY);
        assertTrue(text(openDay, R.id.text).startsWith("The town hall opens its doors"));
        assertEquals(View.VISIBLE, openDay.findViewById(R.id.sync).getVisibility());
        assertEquals(app.getString(R.string.last_synced_completed), text(openDay, R.id.tvSync));
        assertEquals("2024-05-18 09:30", text(openDay, R.id.tvSyncTime));

        Activity library = openDetail(tap(list, LIBRARY), LIBRARY);
        assertTrue(text(library, R.id.text).startsWith("The new library will be open seven days a week"));
        assertEquals(app.getString(R.string.last_synced_uncompleted), text(library, R.id.tvSync));
        assertEquals(View.GONE, library.findViewById(R.id.tvSyncTime).getVisibility());
        assertEquals("no url, no website button", 0,
                ((ViewGroup) library.findViewById(R.id.website_button)).getChildCount());

        assertTrue(server.requests().toString(), AppHost.apiRequests(server).isEmpty());
    }

    @Test
    public void anEmptyIdLoadsNothing() throws Exception {
        Activity detail = AppHost.launch(new Intent(app, NewsDetailActivity2.class).putExtra("uniqueid", ""));
        AppHost.waitFor(() -> false, 1000);
        assertTrue(server.requests().toString(), AppHost.apiRequests(server).isEmpty());
        assertEquals("", text(detail, R.id.title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pBar_layout).getVisibility());
    }

    @Test
    public void anItemTheServerNoLongerHasShowsNoData() throws Exception {
        Activity detail = AppHost.launch(new Intent(app, NewsDetailActivity2.class).putExtra("uniqueid", "news_gone"));
        assertTrue(AppHost.waitFor(() -> texts(detail).contains(app.getString(R.string.nodata)), 8000));
        assertEquals(View.GONE, detail.findViewById(R.id.pBar_layout).getVisibility());
    }

    @Test
    public void addingToFavouritesWritesOnceThenSaysItIsThere() throws Exception {
        Activity detail = openDetail(tap(newsList(OPEN_DAY), OPEN_DAY), OPEN_DAY);
        View add = button(detail, R.id.add_favorites_button);
        assertTrue(AppHost.visibleTexts(add).contains(app.getString(R.string.std_link_add_favorites)));

        add.performClick();
        AppHost.waitFor(() -> false, 100);
        assertEquals(1, count(app, "app_favorites WHERE uniqueid = 'news_open_day' AND type = 'news'"));
        boolean addedSaid = toastSays(R.string.add_favorites_is_added_message);

        add.performClick();
        AppHost.waitFor(() -> false, 100);
        assertEquals("nothing more written", 1, count(app, "app_favorites"));
        boolean alreadySaid = toastSays(R.string.add_favorites_existed_already_message);

        assertEquals("toasts shown", 2, shadowOf(app).getShownToasts().size());
        assertTrue("added toast", addedSaid);
        assertTrue("already there toast", alreadySaid);
    }

    @Test
    public void sharingOpensTheShareScreenWhoseMessageButtonSendsTheTitleAndFacebookPostsIt() throws Exception {
        Activity detail = openDetail(tap(newsList(OPEN_DAY), OPEN_DAY), OPEN_DAY);
        button(detail, R.id.share_button).performClick();

        Intent share = AppHost.nextStarted();
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("news_open_day", share.getStringExtra("Id"));
        assertEquals(OPEN_DAY, share.getStringExtra("Title"));
        assertEquals("Guided tours all afternoon", share.getStringExtra("Description"));
        assertEquals("http://www.example.com/open-day", share.getStringExtra("Url"));
        assertEquals("blue.png", share.getStringExtra("Image"));

        Activity shareScreen = AppHost.launch(share);
        assertTrue(texts(shareScreen).contains(OPEN_DAY));
        shareScreen.findViewById(R.id.share_messaging).performClick();
        Intent chooser = AppHost.nextStarted();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string.std_suggest_generic_text) + OPEN_DAY, send.getStringExtra(Intent.EXTRA_TEXT));

        // Facebook without a session opens the account screen to sign in; with one, the feed is posted
        shareScreen.findViewById(R.id.share_fb).performClick();
        Activity account = AppHost.launch(AppHost.nextStarted());
        account.findViewById(R.id.fb_access_btn).performClick();
        assertTrue(AppHost.waitFor(() -> texts(account).contains("Marco Rossi"), 4000));
        shareScreen.findViewById(R.id.share_fb).performClick();
        assertTrue(AppHost.waitFor(() -> toastSays(R.string.facebook_share_done), 4000));
    }

    @Test
    public void aGalleryThumbnailOpensThePagerOnThatPhoto() throws Exception {
        Activity detail = openDetail(tap(newsList(OPEN_DAY), OPEN_DAY), OPEN_DAY);
        ViewGroup thumbs = (ViewGroup) detail.findViewById(R.id.gallery_thumbs);
        thumbs.getChildAt(1).performClick();

        Intent pager = AppHost.nextStarted();
        assertNotNull(pager);
        assertEquals(PhotoGalleryViewPagerActivity2.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("imageNumber", -1));
        assertEquals(List.of("green.png", "orange.png"), new ArrayList<Object>((List<?>) pager.getExtras().get("imageList")));

        Activity photos = AppHost.launch(pager);
        ViewPager viewPager = (ViewPager) photos.findViewById(R.id.galley_view_pager);
        assertTrue("the pager got no photos", AppHost.waitFor(() -> viewPager.getAdapter() != null, 4000));
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
    }

    private static boolean toastSays(int message) {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return false;
        }
        String expected = org.robolectric.RuntimeEnvironment.getApplication().getString(message);
        if (expected.equalsIgnoreCase(String.valueOf(ShadowToast.getTextOfLatestToast()))) {
            return true;
        }
        for (String shown : AppHost.visibleTexts(toast.getView())) {
            if (shown.equalsIgnoreCase(expected)) {
                return true;
            }
        }
        return false;
    }

}
