package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.zentetix.v2.activities.InfoPointsListActivity2;
import com.zentetix.v2.activities.bookings.BookedUsersListActivity2;
import com.zentetix.v2.activities.bookings.BookingDaySelectionActivity2;
import com.zentetix.v2.activities.bookings.BookingDetailActivity2;
import com.zentetix.v2.activities.bookings.BookingViewPagerActivity2;
import com.zentetix.v2.activities.bookings.BookNowActivityOld2;
import com.zentetix.v2.activities.loginregistration.In4YouLoginActivity;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.DayUtil;
import com.zentetix.v2.othersactivities.AccountActivity;
import com.zentetix.v2.utils.AppPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** Bookings and InForYou. */
@RunWith(HostRunner.class)
public class BookingsTest {

    static final int TODAY = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    private Application app;
    private StubServer server;
    private AppPreference prefs;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
        prefs = AppPreference.getInstance(app);
    }

    private static List<String> texts(Activity a) {
        return AppHost.visibleTexts(a.getWindow().getDecorView());
    }


    private String request(String part) {
        return server.requests().stream().filter(r -> r.contains(part)).findFirst().orElse("");
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private void in4uSession() throws Exception { // the state the real InForYou login leaves (tested below)
        token = new JSONObject(post("https://api.login-host.example/auth/doin4ulogin.php?",
                "usr=anna@example.com&pwd=secret1&appid=1001")).getString("token");
        prefs.putString("in4u_integration", "1");
        prefs.putString("auth_success", token);
        prefs.putString("inforu_username", "anna@example.com");
        prefs.putString("inforu_passwrod", "secret1");
    }

    private void book(String task, String id) throws Exception {
        post("http://api.builder-platform.example/v2/?action=bookingprovider&userid=1001",
                "userid=1001&task=" + task + "&booking_id=" + id + "&in4u_token=" + token);
    }

    private Activity section(Class<?> type, String component) throws Exception {
        return AppHost.launch(new Intent(app, type).putExtra("android_controller", type.getSimpleName())
                .putExtra("component", component).putExtra("hasDetailViewActivity", "yes").putExtra("fromTabBar", "fromTabBar"));
    }

    private Intent planner(Class<?> type) { // the extras the day selection gives
        return new Intent(app, type).putExtra("default_location", "loc_central")
                .putStringArrayListExtra("days", DayUtil.getDayList(app)).putExtra("selectedDay", 0);
    }

    private Activity detail(String id) throws Exception { // as a planner row tap opens it
        Activity d = AppHost.launch(new Intent(app, BookingDetailActivity2.class).putExtra("uniqueid", id + TODAY)
                .putExtra("full_detail", true).putExtra("dayOfWeek", "Today").putExtra("selectedDay", "" + TODAY)
                .putExtra("defaultLocation", "loc_central").putExtra("dayPosition", 0));
        AppHost.waitFor(() -> texts(d).contains("Morning yoga") || texts(d).contains("Spinning"), 8000);
        return d;
    }

    @Test
    public void aDayOfTheClubAsksForTheInForYouLoginOnceTheSessionHasExpired() throws Exception {
        prefs.putString("in4u_integration", "1");
        prefs.putString("auth_success", "expired");
        Activity days = section(BookingDaySelectionActivity2.class, "scheduler");
        assertTrue(AppHost.waitFor(() -> prefs.getString("auth_success").isEmpty(), 8000)); // no credentials kept
        assertTrue(AppHost.waitFor(() -> texts(days).containsAll(Arrays.asList("Central Club", "Today")), 8000));
        days.findViewById(0).performClick();
        Intent login = AppHost.nextStarted();
        assertEquals(In4YouLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("fromBookingView", false) && "loc_central".equals(login.getStringExtra("default_location")));
    }

    @Test
    public void theLoginAsksForBothFieldsAndSkippingItOpensThePlannerAnonymously() throws Exception {
        Activity login = AppHost.launch(planner(In4YouLoginActivity.class).putExtra("fromBookingView", true));
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(app.getString(R.string.lg_input_email_empty), ((EditText) login.findViewById(R.id.etAccount)).getError().toString());
        login.findViewById(R.id.btnSkipLogin).performClick();
        assertEquals("yes", prefs.getString("skip_login"));
        prefs.putString("in4u_integration", "1");
        Activity pager = AppHost.launch(AppHost.nextStarted());
        assertTrue(AppHost.waitFor(() -> texts(pager).containsAll(Arrays.asList("Morning Yoga", "Spinning")), 8000));
        assertTrue(!request("location_id=loc_central&week_day=" + TODAY + "&app_version=2&anonymous=1").isEmpty());
    }

    @Test
    public void offlineTheDayPlannerShowsTheStoredClasses() throws Exception {
        AppHost.networkDown(app);
        Activity pager = AppHost.launch(planner(BookingViewPagerActivity2.class));
        assertTrue(AppHost.waitFor(() -> texts(pager).contains("Morning Yoga"), 8000));
        assertTrue(request("getplanner").isEmpty());
    }

    @Test
    public void aClassShowsItsStatusAndIsBookedAfterConfirming() throws Exception {
        in4uSession();
        Activity d = detail("bk_yoga_");
        assertTrue(texts(d).containsAll(Arrays.asList("3", "5", "Studio A", app.getString(R.string.btn_book_now))));
        d.findViewById(R.id.booking_action_btn).performClick();
        Activity now = AppHost.launch(AppHost.nextStarted());
        assertTrue(AppHost.waitFor(() -> texts(now).contains(app.getString(R.string.btn_confirm_booking)), 8000));
        assertEquals(server.requests().toString(), 2, server.requests().stream() // the detail's and the booking screen's
                .filter(r -> r.contains("getplanner") && r.contains("&usr=anna%40example.com&pwd=secret1")).count());
        now.findViewById(R.id.booking_action_btn).performClick();
        assertTrue(AppHost.waitFor(() -> request("task=bookitem").contains("in4u_token=" + token), 8000));
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppHost.visibleTexts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(app.getString(R.string.text_message_of_confirmation1)), 8000));

        Activity full = detail("bk_spin_"); // a full class: joining its queue is confirmed as a place in the queue
        full.findViewById(R.id.booking_action_btn).performClick();
        Activity queue = AppHost.launch(AppHost.nextStarted());
        assertTrue(AppHost.waitFor(() -> texts(queue).contains(app.getString(R.string.btn_confirm_to_enqueue)), 8000));
        queue.findViewById(R.id.booking_action_btn).performClick();
        assertTrue(AppHost.waitFor(() -> FormsTest.dialogSays(app.getString(R.string.text_message_of_confirmation2)), 8000));
    }

    @Test
    public void leavingTheQueueAsksFirst() throws Exception {
        in4uSession();
        book("enqueueitem", "bk_spin_" + TODAY);
        Activity d = detail("bk_spin_");
        assertTrue(texts(d).contains(app.getString(R.string.btn_cancel_from_queue)));
        d.findViewById(R.id.booking_action_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(AppHost.waitFor(() -> !request("task=canceluserfromqueue").isEmpty(), 8000));
        assertTrue(AppHost.waitFor(() -> texts(d).contains(app.getString(R.string.btn_join_in_queue)), 8000)); // refreshed, not checked in
        assertTrue(!FormsTest.dialogSays(app.getString(R.string.checkin)));
    }

    @Test
    public void aBookedUserChecksIn() throws Exception {
        in4uSession();
        book("bookitem", "bk_yoga_" + TODAY);
        Activity d = detail("bk_yoga_");
        assertTrue(texts(d).contains(app.getString(R.string.checkin)));
        d.findViewById(R.id.booking_action_btn).performClick();
        assertTrue(AppHost.waitFor(() -> request("task=checkin").contains("lat="), 8000));
        assertTrue(AppHost.waitFor(() -> FormsTest.dialogSays(app.getString(R.string.text_message_of_confirmation4)), 8000));
    }

    @Test
    public void anOldStyleClassIsBookedBySmsOrEmail() throws Exception {
        Activity old = AppHost.launch(new Intent(app, BookNowActivityOld2.class)
                .putExtra("uniqueid", "bk_swim_2").putExtra("dayOfWeek", "Tuesday"));
        assertTrue(texts(old).contains("Tuesday"));
        old.findViewById(R.id.button_sms).performClick();
        Intent sms = AppHost.nextStarted();
        assertEquals("sms:+44 7700 900100", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Swimming lessons"));
        old.findViewById(R.id.button_email).performClick();
        Intent mail = AppHost.nextStarted();
        assertEquals("desk@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void theOtherParticipantsOfAClassAreListed() throws Exception {
        Activity users = AppHost.launch(new Intent(app, BookedUsersListActivity2.class).putExtra("instance_id", "bk_yoga_3"));
        assertTrue(AppHost.waitFor(() -> texts(users).containsAll(Arrays.asList("Maria Verdi", "Luca Bianchi")), 8000));
        assertTrue(request("action=getusersbyinstance").contains("instance_id=bk_yoga_3"));
    }

    @Test
    public void infoPointsAskForALoginFirstThenShowTheMembersRows() throws Exception {
        Activity out = section(InfoPointsListActivity2.class, "info_points");
        assertTrue(AppHost.waitFor(() -> texts(out).contains(app.getString(R.string.skip_login_message)), 8000));
        out.findViewById(R.id.btn).performClick();
        assertTrue(AppHost.nextStarted().getBooleanExtra("needOnlyToken", false));
        in4uSession();
        prefs.putString("default_location_id", "loc_central");
        Activity in = section(InfoPointsListActivity2.class, "info_points");
        assertTrue(AppHost.waitFor(() -> texts(in).containsAll(Arrays.asList("My visits", "Pool")), 8000));
        assertTrue(request("action=getinfopoint").contains("anonymous=1") && !request("location_id=loc_central&usr=anna").isEmpty());
    }

    @Test
    public void theInForYouLoginPostsOverHttpsStoresTheSessionAndOpensThePlanner() throws Exception {
        Activity login = AppHost.launch(planner(In4YouLoginActivity.class).putExtra("fromBookingView", true));
        ((EditText) login.findViewById(R.id.etAccount)).setText(" Anna@Example.com ");
        ((EditText) login.findViewById(R.id.etPwd)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppHost.visibleTexts(ShadowDialog
                .getLatestDialog().getWindow().getDecorView()).contains("Wrong e-mail or password"), 8000));
        assertEquals("", prefs.getString("auth_success"));
        ((EditText) login.findViewById(R.id.etPwd)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(AppHost.waitFor(() -> !prefs.getString("auth_success").isEmpty(), 8000));
        String sent = server.requests().get(server.requests().size() - 1);
        assertTrue(sent, sent.startsWith("POST https://api.login-host.example/auth/doin4ulogin.php")
                && sent.contains("usr=anna%40example.com") && sent.contains("pwd=secret1") && sent.contains("appid=1001"));
        assertEquals("anna@example.com", prefs.getString("inforu_username"));
        assertEquals("secret1", prefs.getString("inforu_passwrod"));
        token = prefs.getString("auth_success");
        assertTrue(post("http://api.builder-platform.example/v2/?action=authin4u&userid=1001", "in4u_token=" + token).contains("\"code\":200"));
        Intent next = AppHost.nextStarted();
        assertEquals(BookingViewPagerActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("loc_central", next.getStringExtra("default_location"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void anExpiredSessionIsRenewedSilentlyWithTheStoredCredentials() throws Exception {
        prefs.putString("in4u_integration", "1");
        prefs.putString("auth_success", "expired");
        prefs.putString("inforu_username", "anna@example.com");
        prefs.putString("inforu_passwrod", "secret1");
        Activity days = section(BookingDaySelectionActivity2.class, "scheduler");
        assertTrue(AppHost.waitFor(() -> !prefs.getString("auth_success").matches("|expired"), 8000));
        assertTrue(!request("action=authin4u").isEmpty()); // sends no token (server.md 2.22), so the stand-in answers 404
        assertTrue(request("doin4ulogin").startsWith("POST https://api.vendor.example/") && request("doin4ulogin").contains("usr=anna%40example.com"));
        assertTrue(AppHost.waitFor(() -> texts(days).contains("Today"), 8000));
        days.findViewById(0).performClick();
        assertEquals(BookingViewPagerActivity2.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theAccountRenewsTheInForYouSessionAndLogsOut() throws Exception { // the day list's logout is never called
        in4uSession();
        prefs.putString("auth_success", "expired");
        Activity account = AppHost.launch(new Intent(app, AccountActivity.class).putExtra("android_controller", "AccountActivity")
                .putExtra("component", "account").putExtra("fromTabBar", "fromTabBar"));
        assertTrue(AppHost.waitFor(() -> !prefs.getString("auth_success").matches("|expired"), 8000));
        assertTrue(request("bookingsuite.example/auth/doin4ulogin").contains("usr=anna%40example.com") && texts(account).contains("anna@example.com"));
        account.findViewById(R.id.inforyou_access_btn).performClick();
        assertTrue(AppHost.waitFor(() -> !request("doin4ulogout").isEmpty(), 8000));
        assertTrue(AppHost.waitFor(() -> prefs.getString("inforu_username").isEmpty(), 8000));
        assertEquals("", prefs.getString("auth_success"));
        assertTrue(AppHost.waitFor(() -> texts(account).contains(app.getString(R.string.facebook_login)), 8000));
    }
}
