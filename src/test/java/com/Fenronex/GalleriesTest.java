package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.GridView;
import android.widget.ListView;

import com.zentetix.v2.activities.detailview.VideoDetailActivity2;
import com.zentetix.v2.activities.gallery.PhotoGalleriesListActivity2;
import com.zentetix.v2.activities.gallery.PhotoGalleryGridActivity2;
import com.zentetix.v2.activities.gallery.PhotoGalleryViewPagerActivity2;
import com.zentetix.v2.activities.gallery.VideoGalleriesListActivity2;
import com.zentetix.v2.activities.gallery.VideosListActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.othersactivities.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** Photo galleries and their grid, video galleries, a gallery's videos, a video. */
@RunWith(HostRunner.class)
public class GalleriesTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    /** A section as the homes start it, from its app_controllers row. */
    static Intent section(Context app, Class<?> type, String component) {
        Cursor row = SQLiteHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT title_key FROM app_controllers WHERE android_controller = ?", new String[] {type.getSimpleName()});
        assertTrue(row.moveToFirst());
        Intent intent = new Intent(app, type).putExtra("android_controller", type.getSimpleName())
                .putExtra("component", component).putExtra("hasDetailViewActivity", "yes")
                .putExtra("title_key", row.getString(0)).putExtra("fromTabBar", "fromTabBar");
        row.close();
        return intent;
    }

    static List<String> texts(Activity a) {
        return AppHost.visibleTexts(a.getWindow().getDecorView());
    }

    private List<String> apiRequests() {
        List<String> requests = new java.util.ArrayList<String>(server.requests());
        requests.removeIf(r -> !r.contains("action=")); // not the images
        return requests;
    }

    private String lastRequest() {
        return apiRequests().get(apiRequests().size() - 1);
    }

    @Test
    public void photoGalleriesFromTheServerARowOpensItsGrid() throws Exception {
        Activity list = AppHost.launch(section(app, PhotoGalleriesListActivity2.class, "photogalleries"));
        assertTrue(AppHost.waitFor(() -> texts(list).contains("Spring Fair"), 8000));
        assertTrue(texts(list).containsAll(List.of("Photos", "Harbour Festival", "3 photos")));
        assertTrue(lastRequest().contains("action=getgalleries"));
        assertTrue(AppHost.waitFor(() -> count("app_galleries") == 2, 8000));

        AppHost.clickRow(list, "Spring Fair");
        Intent grid = AppHost.nextStarted();
        assertEquals(PhotoGalleryGridActivity2.class.getName(), grid.getComponent().getClassName());
        assertEquals("gal_spring_fair", grid.getStringExtra("Gid"));
    }

    @Test
    public void offlineTheStoredGalleriesShow() throws Exception {
        AppHost.networkDown(app);
        Activity list = AppHost.launch(section(app, PhotoGalleriesListActivity2.class, "photogalleries"));
        assertTrue(AppHost.waitFor(() -> texts(list).contains("Harbour Festival"), 8000));
        assertFalse(texts(list).contains("Spring Fair"));
        assertTrue(apiRequests().isEmpty());
    }

    @Test
    public void theGridShowsTheGallerysPhotosAndACellOpensThePager() throws Exception {
        Intent intent = new Intent(app, PhotoGalleryGridActivity2.class).putExtra("Gid", "gal_harbour");
        Activity grid = AppHost.launch(intent);
        GridView cells = AppHost.find(grid.getWindow().getDecorView(), GridView.class);
        assertTrue(AppHost.waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 3, 8000));
        assertTrue(lastRequest().contains("action=getgalleries") && lastRequest().contains("uniqid=gal_harbour"));

        cells.performItemClick(null, 1, 1);
        Intent pager = AppHost.nextStarted();
        assertEquals(PhotoGalleryViewPagerActivity2.class.getName(), pager.getComponent().getClassName());
        assertEquals("gal_harbour", pager.getStringExtra("Gid"));
        assertEquals(1, pager.getIntExtra("position", -1));
        assertEquals("GridView", pager.getStringExtra("parent_view"));
    }

    @Test
    public void offlineTheGridSaysNoNetwork() throws Exception {
        AppHost.networkDown(app);
        Activity grid = AppHost.launch(new Intent(app, PhotoGalleryGridActivity2.class).putExtra("Gid", "gal_harbour"));
        assertTrue(AppHost.waitFor(() -> texts(grid).contains(app.getString(R.string.nonet)), 8000));
    }

    @Test
    public void videoGalleriesARowOpensItsVideos() throws Exception {
        Activity list = AppHost.launch(section(app, VideoGalleriesListActivity2.class, "videogalleries"));
        assertTrue(AppHost.waitFor(() -> texts(list).contains("Interviews"), 8000));
        assertTrue(texts(list).containsAll(List.of("Videos", "Match highlights", "2 videos")));
        assertTrue(lastRequest().contains("action=getvideogalleries"));

        AppHost.clickRow(list, "Interviews");
        Intent videos = AppHost.nextStarted();
        assertEquals(VideosListActivity2.class.getName(), videos.getComponent().getClassName());
        assertEquals("vg_interviews", videos.getStringExtra("Gid"));
    }

    @Test
    public void theGallerysVideosARowOpensTheVideoButNotOffline() throws Exception {
        Activity list = AppHost.launch(new Intent(app, VideosListActivity2.class).putExtra("Gid", "vg_matches"));
        assertTrue(AppHost.waitFor(() -> texts(list).contains("Semi-final: extra time"), 8000));
        assertTrue(texts(list).contains("Cup final: the goals"));
        assertFalse(texts(list).contains("The coach after the final"));
        assertTrue(lastRequest().contains("action=getvideos") && lastRequest().contains("gid=vg_matches"));

        AppHost.clickRow(list, "Cup final: the goals");
        Intent video = AppHost.nextStarted();
        assertEquals(VideoDetailActivity2.class.getName(), video.getComponent().getClassName());
        assertEquals("vid_cup_final", video.getStringExtra("uniqueid"));
        assertEquals("vg_matches", video.getStringExtra("Gid"));

        AppHost.networkDown(app);
        AppHost.clickRow(list, "Semi-final: extra time");
        assertNull(AppHost.nextStarted());
        assertTrue(AppHost.visibleTexts(ShadowToast.getLatestToast().getView())
                .contains(app.getString(R.string.std_error_connection_message3_toast)));

        Activity stored = AppHost.launch(new Intent(app, VideosListActivity2.class).putExtra("Gid", "vg_matches"));
        assertTrue(AppHost.waitFor(() -> texts(stored).contains("Semi-final: extra time"), 8000));
        assertFalse(texts(stored).contains("Harbour Festival"));
    }

    @Test
    public void theVideoShowsPlaysAndShares() throws Exception {
        Intent intent = new Intent(app, VideoDetailActivity2.class).putExtra("uniqueid", "vid_semi_final")
                .putExtra("Gid", "vg_matches");
        Activity video = AppHost.launch(intent);
        assertTrue(AppHost.waitFor(() -> texts(video).contains("Semi-final: extra time"), 8000));
        assertTrue(texts(video).toString().contains("The last thirty minutes of the semi-final."));
        String asked = apiRequests().get(0);
        assertTrue(asked, asked.contains("action=getvideos") && asked.contains("&gid=vg_matches&uniqid=vid_semi_final"));
        assertTrue(AppHost.waitFor(() -> count("app_videosgallery WHERE uniqueid = 'vid_semi_final'") == 1, 8000));

        video.findViewById(R.id.picContainer).performClick();
        Intent play = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://video.example/watch/semi-final", play.getDataString());

        ((ViewGroup) video.findViewById(R.id.share_button)).getChildAt(0).performClick();
        Intent share = AppHost.nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("", share.getStringExtra("Description"));
    }

    @Test
    public void offlineTheStoredVideoShows() throws Exception {
        AppHost.networkDown(app);
        Activity video = AppHost.launch(new Intent(app, VideoDetailActivity2.class)
                .putExtra("uniqueid", "vid_cup_final").putExtra("Gid", "vg_matches"));
        assertTrue(AppHost.waitFor(() -> texts(video).contains("Cup final: the goals"), 8000));
        assertTrue(apiRequests().isEmpty());
    }

    private int count(String tableAndWhere) {
        return (int) android.database.DatabaseUtils.longForQuery(SQLiteHelper.getInstance(app).getReadableDatabase(),
                "SELECT COUNT(*) FROM " + tableAndWhere, null);
    }
}
