package com.zentetix.v2.activities.loginregistration;

/**
 * The log-in wrapper a home opens as a section when its controller has has_login=yes and no session is
 * stored (PackageComponents.GROUP_LOGIN_CLASS_PATH, reached by name only): GroupLoginActivity shows the
 * section, or the login screen first, inside this group.
 */
public class LoginGroupActivity extends GroupLoginActivity {
}
