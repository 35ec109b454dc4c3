package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.othersactivities.BiographyActivity;
import com.zentetix.v2.othersactivities.CreditsActivity;
import com.zentetix.v2.othersactivities.ZenteTixWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

/** Web page, biography, credits: the 'Me' sections as a home opens them. */
@RunWith(HostRunner.class)
public class MeSectionsTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    /** The extras a home gives a section. */
    static Activity open(Context app, Class<? extends Activity> type, String component) {
        Intent section = new Intent(app, type).putExtra("android_controller", type.getSimpleName())
                .putExtra("component", component).putExtra("hasDetailViewActivity", "NO")
                .putExtra("title_key", "app_std_" + component + "_view_title").putExtra("fromTabBar", "fromTabBar");
        return Robolectric.buildActivity(type, section).setup().get();
    }

    static List<String> texts(View view) {
        return AppHost.visibleTexts(view);
    }

    /** Taps the row showing the text and returns the intent it fired. */
    private static Intent tap(View rows, String text) {
        ViewGroup group = (ViewGroup) rows;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (texts(group.getChildAt(i)).contains(text)) {
                group.getChildAt(i).performClick();
                return AppHost.nextStarted();
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(rows));
    }

    private Activity biography(String shows) throws Exception {
        Activity bio = open(app, BiographyActivity.class, "biography");
        assertTrue(AppHost.waitFor(() -> texts(bio.getWindow().getDecorView()).contains(shows), 8000));
        return bio;
    }

    @Test
    public void theBiographyStoresTheServersChangesSinceItsLastUpdateAndShowsThem() throws Exception {
        String changed = "Fenronex began as a small club newsletter in 2010 and grew into the town's app.";
        View contacts = biography(changed).findViewById(R.id.contacts_button);
        String request = AppHost.apiRequests(server).get(0);
        assertTrue(request, request.contains("/?action=getbiography") && request.endsWith("&lastupdate=1700000000&v=1.8"));
        assertEquals(1L, android.database.DatabaseUtils.queryNumEntries(com.zentetix.v2.database.SQLiteHelper.getInstance(app)
                .getReadableDatabase(), "app_biography", "text = ? AND social_contact = 'fenronex.team'", new String[] {changed}));

        assertTrue(texts(contacts).containsAll(List.of("+44 20 7946 0000", app.getString(R.string.std_link_website),
                app.getString(R.string.std_link_skype))));
        Intent call = tap(contacts, "+44 20 7946 0001");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+44 20 7946 0001", call.getDataString());
        assertEquals("mailto:info@example.com", tap(contacts, app.getString(R.string.std_link_sendmail)).getDataString());
    }

    @Test
    public void withNothingNewTheBiographyShowsTheStoredRowAndOfflineNoNetwork() throws Exception {
        StubServer.start(Files.createTempDirectory("nobio").toFile());
        View contacts = biography("Fenronex began as a small club newsletter in 2010.").findViewById(R.id.contacts_button);
        assertFalse(texts(contacts).contains(app.getString(R.string.std_link_skype)));

        server.clearRequests();
        AppHost.networkDown(app);
        biography(app.getString(R.string.nonet));
        assertTrue(AppHost.apiRequests(server).isEmpty());
    }

    @Test
    public void theCreditsShowTheMakersContactsAndFireTheirIntents() throws Exception {
        Activity credits = open(app, CreditsActivity.class, "credits");
        String copyright = IPConstants.app_settings.get("app_std_app_copyright");
        assertTrue(texts(credits.getWindow().getDecorView()).contains(copyright));
        View contacts = credits.findViewById(R.id.contact_container);

        assertEquals("http://www.example.com/studio", tap(contacts, app.getString(R.string.std_link_website)).getDataString());
        Intent mail = tap(contacts, app.getString(R.string.std_link_sendmail)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("studio@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.std_email_info_text) + copyright, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("tel:+44 20 7946 0999", tap(contacts, "+44 20 7946 0999").getDataString());
        assertEquals(View.GONE, credits.findViewById(R.id.partner_separator).getVisibility());

        IPConstants.app_settings.put("app_std_credits_phone", "");
        List<String> rows = texts(open(app, CreditsActivity.class, "credits").findViewById(R.id.contact_container));
        assertTrue(rows.contains(app.getString(R.string.std_link_sendmail)) && !rows.contains("+44 20 7946 0999"));
    }

    @Test
    public void theWebPageSectionLoadsItsPageAndRetriesAfterAnError() throws Exception {
        Activity web = open(app, ZenteTixWebViewActivity.class, "web");
        WebView view = (WebView) web.findViewById(R.id.web_view);
        String url = IPConstants.app_settings.get("app_std_credits_page_url");
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8").contains("Our story"));

        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "failed", url);
        AppHost.waitFor(() -> false, 100);
        assertTrue(texts(web.getWindow().getDecorView()).contains(app.getString(R.string.nodata)));

        view.loadUrl("about:blank");
        web.findViewById(R.id.tvButtonRetry).performClick();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.pBar_layout).getVisibility());
    }
}
