package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.sdk.banner.AdView;
import com.zentetix.v2.activities.category.CategoriesListActivity2;
import com.zentetix.v2.appsettings.AppSettingsLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * The ad settings a list response carries, on the category tree of the news. The ad SDK is the
 * stand-in of stubs/java/com/adsdk (no ad ever comes; a banner logs its request under "AdView").
 */
@RunWith(HostRunner.class)
public class AdsTest {

    private static final String AD_SERVER = "http://ads.builder-platform.example/md.request.php";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    @After
    public void tearDown() {
        AppHost.server();
    }

    private Activity openNewsTree() {
        Intent section = new Intent(app, CategoriesListActivity2.class)
                .putExtra("android_controller", "CategoriesListActivity2")
                .putExtra("component", "news")
                .putExtra("hasDetailViewActivity", "yes")
                .putExtra("fromTabBar", "fromTabBar");
        return Robolectric.buildActivity(CategoriesListActivity2.class, section).setup().get();
    }

    private static boolean shows(Activity screen, String text) {
        return AppHost.visibleTexts(screen.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void withoutAdSettingsNoAdIsSetUp() throws Exception {
        Activity tree = openNewsTree();
        assertTrue(AppHost.waitFor(() -> shows(tree, "Sport"), 8000));
        assertTrue(AppHost.apiRequests(server).get(0).contains("action=getcategories"));
        AppHost.waitFor(() -> false, 300);

        ViewGroup adArea = tree.findViewById(R.id.adsdkContent);
        assertEquals(View.GONE, adArea.getVisibility());
        assertEquals(0, adArea.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("AdView").isEmpty());
    }

    @Test
    public void aListWithAdSettingsRequestsABannerFromTheAdServerAndHidesTheAreaWhenNoAdComes() throws Exception {
        server = StubServer.start(dataWithAdSettings(
                "{\"adv_srv_url\": \"" + AD_SERVER + "\", \"banner_pub_id\": \"banner-42\", \"interstitial_pub_id\": \"inter-7\"}"));
        server.reset();
        Activity tree = openNewsTree();
        assertTrue(AppHost.waitFor(() -> shows(tree, "Sport"), 8000));
        assertTrue(AppHost.apiRequests(server).get(0).contains("action=getcategories"));

        ViewGroup adArea = tree.findViewById(R.id.adsdkContent);
        assertTrue("banner set up", AppHost.waitFor(() -> adArea.getChildCount() == 1, 3000));
        assertTrue(adArea.getChildAt(0) instanceof AdView);
        List<String> bannerLog = ShadowLog.getLogsForTag("AdView").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(bannerLog.toString(), bannerLog.get(0).startsWith("banner request to " + AD_SERVER + " for banner-42"));

        assertTrue("ad area hidden", AppHost.waitFor(() -> adArea.getVisibility() == View.GONE, 3000));
    }

    /**
     * The shipped server data plus adv_settings.json (the object a list response sends as
     * adv_settings), in a folder of this test's own.
     */
    private File dataWithAdSettings(String advSettings) throws Exception {
        Path from = new File("stubs/server-data").toPath();
        Path to = tmp.newFolder("server-data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        Files.write(to.resolve("adv_settings.json"), advSettings.getBytes(StandardCharsets.UTF_8));
        return to.toFile();
    }
}
