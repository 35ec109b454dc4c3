package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.facebook.Session;
import com.zentetix.v2.activities.NewsListActivity2;
import com.zentetix.v2.activities.bookings.BookingDaySelectionActivity2;
import com.zentetix.v2.activities.detailview.NewsDetailActivity2;
import com.zentetix.v2.activities.loginregistration.FacebookRegistrationActivity;
import com.zentetix.v2.activities.loginregistration.LoginViewActivity;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.appsettings.AppSettingsLoader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.DBLogin;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.othersactivities.AccountActivity;
import com.zentetix.v2.othersactivities.AppSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Startup gate, log in, log-in tab, Facebook sign-up, log out. */
@RunWith(HostRunner.class)
public class LoginTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    static void logIn(Activity login, String email, String pwd) throws Exception {
        ((EditText) login.findViewById(R.id.etAccount)).setText(email);
        ((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.waitFor(() -> login.isFinishing() || login.findViewById(R.id.error_message).isShown() || session().size() > 1, 8000);
    }

    static Map<String, String> session() {
        return SessionProvider.sessionManager(RuntimeEnvironment.getApplication());
    }

    static String started() {
        Intent next = AppHost.nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aSectionThatNeedsLoginOpensItAndAWrongPasswordIsRefused() throws Exception {
        Intent news = NewsTest.newsSection(app).putExtra("hasLoginAtFirst", "yes");
        Robolectric.buildActivity(NewsListActivity2.class, news).setup();
        Intent loginIntent = AppHost.nextStarted();
        assertEquals("NavActivity", loginIntent.getStringExtra("root_activity"));
        Activity login = AppHost.launch(loginIntent);

        logIn(login, "anna@example.com", "wrong");
        assertTrue(FormsTest.shows(login, "Wrong e-mail or password"));
        assertEquals(1, session().size());
        logIn(login, "anna@example.com", "secret1");
        assertTrue(login.isFinishing());
        assertEquals("Anna", session().get("name"));
        assertTrue(session().get("token").length() > 0);
        assertEquals("", session().get("password")); // the typed password is not stored
        Robolectric.buildActivity(NewsListActivity2.class, news).setup();
        assertNull(started());
    }

    @Test
    public void facebookSignUpRegistersTheNewUserWhoseSecondSignInLogsInAtOnce() throws Exception {
        Intent news = NewsTest.newsSection(app).putExtra("hasLoginAtFirst", "yes");
        Robolectric.buildActivity(NewsListActivity2.class, news).setup();
        Activity login = AppHost.launch(AppHost.nextStarted());
        login.findViewById(R.id.btnFacebook).performClick();
        Intent[] next = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = AppHost.nextStarted()) != null, 8000));
        assertEquals(FacebookRegistrationActivity.class.getName(), next[0].getComponent().getClassName());
        Activity signUp = AppHost.launch(next[0]);
        assertTrue(AppHost.waitFor(() -> FormsTest.shows(signUp, "Marco Rossi"), 4000));
        assertEquals("marco@example.com", ((EditText) signUp.findViewById(R.id.etAccount)).getHint().toString());
        ((EditText) signUp.findViewById(R.id.etPwd)).setText("pass1");
        ((EditText) signUp.findViewById(R.id.etConfirmPwd)).setText("pass1");
        signUp.findViewById(R.id.btnSubmit).performClick();
        assertTrue(AppHost.waitFor(signUp::isFinishing, 8000));
        assertEquals("Marco", session().get("name"));
        assertEquals("male", session().get("gender"));
        assertEquals("", session().get("password"));
        Robolectric.buildActivity(NewsListActivity2.class, news).setup();
        assertNull(started());

        // the account shows the Facebook user; logging out closes the Facebook session too
        Activity account = MeSectionsTest.open(app, AccountActivity.class, "account");
        assertTrue(AppHost.waitFor(() -> FormsTest.shows(account, app.getString(R.string.facebook_logout)), 4000));
        account.findViewById(R.id.logout_btn).performClick();
        assertTrue(AppHost.waitFor(() -> !Session.getActiveSession().isOpened(), 4000));

        Activity again = AppHost.launch(new Intent(app, LoginViewActivity.class));
        again.findViewById(R.id.btnFacebook).performClick();
        assertTrue(AppHost.waitFor(again::isFinishing, 8000));
        assertNull(started());
        assertEquals("Marco", session().get("name"));
    }

    @Test
    public void theStartupGateOpensLoginThenTheHomeAndASessionSkipsIt() throws Exception {
        IPConstants.app_settings.put("app_std_require_login_at_startup", "yes");
        Intent gate = splashTarget();
        assertEquals("AppSplashActivity", gate.getStringExtra("root_activity"));
        logIn(AppHost.launch(gate), "ANNA@example.com", "secret1");
        assertEquals(AppTabBarActivity.class.getName(), started());
        assertEquals(AppTabBarActivity.class.getName(), splashTarget().getComponent().getClassName());
    }

    private Intent splashTarget() throws Exception {
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        Intent[] next = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (next[0] = AppHost.nextStarted()) != null, 6000));
        return next[0];
    }

    @Test
    public void aTabThatNeedsLoginShowsLoginThenTheSectionInTheSameTab() throws Exception {
        SQLiteDatabase db = SQLiteHelper.getInstance(app).getWritableDatabase();
        db.execSQL("UPDATE app_controllers SET has_login = 'YES', ordering = -2 WHERE android_controller = 'NewsListActivity2'");
        db.execSQL("UPDATE app_controllers SET android_controller = 'LoginBookingGroupActivity', ordering = -1 WHERE ordering = 50");
        AppTabBarActivity home = (AppTabBarActivity) AppHost.launch(splashTarget());
        assertTrue(AppHost.waitFor(() -> home.getTabWidget().getTabCount() > 1, 8000));
        Activity news = loggedInTab(home, NewsListActivity2.class);
        assertTrue(AppHost.waitFor(() -> FormsTest.shows(home, NewsTest.OPEN_DAY), 8000));
        AppHost.clickRow(news, NewsTest.OPEN_DAY);
        assertEquals(NewsDetailActivity2.class.getName(), started());
        news.onBackPressed();
        assertTrue(FormsTest.shows(home, "Create an account") && !home.isFinishing()); // the login before it in the group

        new DBLogin(app).deleteAllRows(); // logged out
        home.getTabHost().setCurrentTab(1);
        loggedInTab(home, BookingDaySelectionActivity2.class);
        assertTrue(AppHost.waitFor(() -> FormsTest.shows(home, "Today"), 8000));
    }

    /** Logs in on the current tab's login; the section then shows in that tab's group. */
    private Activity loggedInTab(AppTabBarActivity home, Class<?> section) throws Exception {
        LocalActivityManager group = ((ActivityGroup) home.getLocalActivityManager().getCurrentActivity()).getLocalActivityManager();
        logIn(group.getCurrentActivity(), "anna@example.com", "secret1");
        assertNull(started());
        assertTrue(section.isInstance(group.getCurrentActivity()));
        return group.getCurrentActivity();
    }

    @Test
    public void logOutClearsTheSessionAndWithTheGateOnGoesBackToLogin() throws Exception {
        logIn(AppHost.launch(new Intent(app, LoginViewActivity.class)), "anna@example.com", "secret1");
        IPConstants.app_settings.put("app_std_require_login_at_startup", "yes");
        Activity account = MeSectionsTest.open(app, AccountActivity.class, "account");
        assertTrue(FormsTest.shows(account, "Anna Smith"));
        account.findViewById(R.id.logout_btn).performClick();
        assertEquals(1, session().size());
        Intent login = AppHost.nextStarted();
        assertEquals(LoginViewActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("AppSplashActivity", login.getStringExtra("root_activity"));
    }
}
