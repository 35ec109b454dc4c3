package com.Fenronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zentetix.v2.activities.loginregistration.FacebookRegistrationActivity;
import com.zentetix.v2.activities.loginregistration.FormViewActivity;
import com.zentetix.v2.activities.loginregistration.LoginViewActivity;
import com.zentetix.v2.activities.loginregistration.RegistrationViewActivity;
import com.zentetix.v2.activities.loginregistration.TermsAndConditionActivity;
import com.zentetix.v2.appsettings.AppSettingsLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;

/** A detail's request form (after the internal login), registration with the server's form, Facebook sign-up. */
@RunWith(HostRunner.class)
public class FormsTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = AppHost.install();
        server = AppHost.server();
        AppSettingsLoader.getAppLife(app);
    }

    static boolean shows(Activity activity, String text) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }

    static boolean dialogSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && AppHost.visibleTexts(d.getWindow().getDecorView()).contains(text);
    }

    private static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    private static void fill(Activity form, String hint, String text) {
        field(form.getWindow().getDecorView(), hint).setText(text);
    }

    @Test
    public void aFormAfterTheInternalLoginIsFilledForTheUserCheckedAndSent() throws Exception {
        Activity login = AppHost.launch(new Intent(app, LoginViewActivity.class).putExtra("fromParent", "NO")
                .putExtra("root_activity", "ServiceDetailActivity2").putExtra("request_type", "booking_basic")
                .putExtra("request_section", "services").putExtra("request_item_id", "svc_personal_training"));
        LoginTest.logIn(login, "anna@example.com", "secret1");
        Intent formIntent = AppHost.nextStarted();
        assertEquals(FormViewActivity.class.getName(), formIntent.getComponent().getClassName());
        assertEquals("svc_personal_training", formIntent.getStringExtra("request_item_id"));

        Activity form = AppHost.launch(formIntent);
        assertTrue(AppHost.waitFor(() -> shows(form, "Ask for a booking"), 8000));
        assertEquals("anna@example.com", field(form.getWindow().getDecorView(), "E-mail").getText().toString());
        fill(form, "Your name", "");
        form.findViewById(R.id.dynamic_button).performClick();
        assertTrue(shows(form, app.getString(R.string.blank_field_error)));
        assertTrue(server.submissions().isEmpty());

        fill(form, "Your name", "Anna Smith");
        fill(form, "Message", "Two places please");
        form.findViewById(R.id.dynamic_button).performClick();
        assertTrue(AppHost.waitFor(() -> dialogSays("Thank you, we will contact you shortly"), 8000));
        Map<String, String> sent = server.submissions().get(0);
        assertEquals("svc_personal_training", sent.get("request_item_id"));
        assertEquals("Anna Smith", sent.get("name"));
        assertEquals("Two places please", sent.get("notes"));
        assertEquals("app", sent.get("source"));
    }

    @Test
    public void registeringSendsTheServersFormAndTheNewUserCanLogIn() throws Exception {
        AppHost.launch(new Intent(app, LoginViewActivity.class)).findViewById(R.id.btnRegister).performClick();
        Activity form = AppHost.launch(AppHost.nextStarted());
        assertTrue(form instanceof RegistrationViewActivity);
        assertTrue(AppHost.waitFor(() -> shows(form, "Create your account"), 8000));

        form.findViewById(R.id.dynamic_tv_terms_conditions).performClick();
        Intent terms = AppHost.nextStarted();
        assertEquals(TermsAndConditionActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://api.formservice.example/pages/terms.html", terms.getStringExtra("terms_url"));

        fill(form, "E-mail", "bob@example.com");
        fill(form, "Password", "pw1");
        fill(form, "Confirm password", "pw1");
        fill(form, "First name", "Bob");
        ((CheckBox) form.findViewById(R.id.dynamic_terms_checkbox)).setChecked(true);
        form.findViewById(R.id.dynamic_button).performClick();
        assertTrue(AppHost.waitFor(() -> dialogSays("Your account has been created"), 8000));

        LoginTest.logIn(AppHost.launch(new Intent(app, LoginViewActivity.class)), "bob@example.com", "pw1");
        assertEquals("Bob", LoginTest.session().get("name"));
    }

    @Test
    public void offlineTheFormsShowNoNetwork() throws Exception {
        AppHost.networkDown(app);
        Activity registration = AppHost.launch(new Intent(app, RegistrationViewActivity.class));
        Activity form = AppHost.launch(new Intent(app, FormViewActivity.class).putExtra("request_type", "booking_basic"));
        assertTrue(AppHost.waitFor(() -> shows(registration, app.getString(R.string.nonet)), 4000));
        assertTrue(shows(form, app.getString(R.string.nonet)));
    }

    @Test
    public void aFacebookSignUpRegistersTheProfileThenLogsIn() throws Exception {
        Bundle profile = new Bundle();
        String[] values = {"usr", "carl@example.com", "fb_user_id", "200002", "name", "Carl", "surname", "Jones",
            "fb_access_token", "", "ccode", "", "bdate", "", "sex", "", "city", ""};
        for (int i = 0; i < values.length; i += 2) profile.putString(values[i], values[i + 1]);
        Intent signUp = new Intent(app, FacebookRegistrationActivity.class).putExtra("profile", profile)
                .putExtra("root_activity", "NavActivity").putExtra("fromParent", "NO");
        Activity reg = signUp(signUp, "other");
        assertEquals(app.getString(R.string.lg_input_pwd_not_match), ((EditText) reg.findViewById(R.id.etConfirmPwd)).getError());

        reg = signUp(signUp, "pw2");
        assertTrue(AppHost.waitFor(reg::isFinishing, 8000));
        assertEquals("Carl", LoginTest.session().get("name"));
        assertTrue(server.requests().toString().contains("fb_user_id=200002"));
        signUp(signUp, "pw2");
        assertTrue(AppHost.waitFor(() -> dialogSays(app.getString(R.string.user_existed_message)), 8000));
    }

    private Activity signUp(Intent intent, String confirm) throws Exception {
        Activity reg = AppHost.launch(intent);
        fill(reg, "Password", "pw2");
        fill(reg, "Confirm password", confirm);
        reg.findViewById(R.id.btnSubmit).performClick();
        return reg;
    }
}
