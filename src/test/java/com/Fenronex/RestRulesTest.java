package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.HackyColorParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The REST task's fetch against the server stand-in and without a network; the colours of the settings. */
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
}
