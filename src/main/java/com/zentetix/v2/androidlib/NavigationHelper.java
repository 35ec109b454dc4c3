/*
 * Chooses and launches the app's main navigation screen from string settings in
 * IPConstants.app_settings, and finishes activities tracked in ActivitiesHolder.iChildActivities.
 * The predicates read keys such as navigation, grouped_navigation_item and paged_dashboard and
 * compare them to fixed values, ignoring case. getNavActivity turns the navigation setting into a
 * class name under the root package path. The start methods load that class by reflection and
 * launch it with a from extra. switchActivity is the startup entry: when login at startup is
 * required and the session map holds at most one entry, it opens the login screen instead.
 */
package com.zentetix.v2.androidlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zentetix.v2.activities.loginregistration.InforYouLoginHelper;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.appsettings.ClassUtils;
import com.zentetix.v2.appsettings.IPConstants;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class NavigationHelper {
    public static final String NAVIGATION_TYPE = "navigation";
    public static final String LEFT_DRAWER_MENU = "left_drawer_menu";
    public static final String TABBAR = "tabbar";
    public static final String DASH_BOARD = "dash_board";
    public static final String YES = "yes";
    // Finishes all child activities except the last two.
    public static void clearChildActivities() {
        try {
            if (null != ActivitiesHolder.iChildActivities) {
                // With three tracked activities loopLen is 1, so only index 0 is finished. With
                // two or fewer it is zero or negative and the loop body never runs. Finished
                // activities are not removed from the list here.
                final int loopLen = ActivitiesHolder.iChildActivities.size()-2;
                for (int i = 0; i < loopLen; i++) {
                    Activity activity = ActivitiesHolder.iChildActivities.get(i);
                    if (activity != null)
                        activity.finish();
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, and activities after the failing index stay open.
            e.printStackTrace();
        }
    }

    public static void clearAllChildActivities() {
        try {
            if (null != ActivitiesHolder.iChildActivities) {
                // Unlike clearChildActivities, every index is visited, including the two most
                // recent.
                final int loopLen = ActivitiesHolder.iChildActivities.size();
                for (int i = 0; i < loopLen; i++) {
                    Activity activity = ActivitiesHolder.iChildActivities.get(i);
                    if (activity != null)
                        activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * True only when grouped_navigation_item equals yes, ignoring case. A null or empty map, a
     * missing key or any other value gives false.
     */
    public static boolean isGrouped() {
        if (IPConstants.app_settings != null) {
            if (IPConstants.app_settings.size() > 0) {
                if (IPConstants.app_settings
                        .containsKey("grouped_navigation_item")) {
                    String menuNavigationType = IPConstants.app_settings
                            .get("grouped_navigation_item");
                    if (StringUtils.isNotEmpty(menuNavigationType)
                            && menuNavigationType.equalsIgnoreCase(YES))
                        return true;
                } else
                    return false;
            }
        }
        return false;
    }
    public static boolean isPaginatedDashBoard() {
        // True only when paged_dashboard equals yes, ignoring case. A missing key or an empty
        // value gives false.
        if (IPConstants.app_settings.containsKey("paged_dashboard")) {
            String menuNavigationType = IPConstants.app_settings
                    .get("paged_dashboard");
            if (StringUtils.isNotEmpty(menuNavigationType)
                    && menuNavigationType.equalsIgnoreCase(YES))
                return true;
        }
        return false;
    }
    /**
     * True only for a navigation value of left_drawer_menu. Tabbar, dash_board, a missing key or
     * an empty map all give false.
     */
    public static boolean isMenuNavigation() {
        if (IPConstants.app_settings != null) {
            if (IPConstants.app_settings.size() > 0) {
                if (IPConstants.app_settings.containsKey(NAVIGATION_TYPE)) {
                    String menuNavigationType = IPConstants.app_settings
                            .get(NAVIGATION_TYPE);
                    if (StringUtils.isNotEmpty(menuNavigationType)
                            && menuNavigationType.equalsIgnoreCase(LEFT_DRAWER_MENU))
                        return true;
                } else
                    return false;
            }
        }
        return false;
    }

    /**
     * Same check against dash_board, so for a given setting at most one of this and
     * isMenuNavigation is true.
     */
    public static boolean isDashBoardNavigation() {
        if (IPConstants.app_settings != null) {
            if (IPConstants.app_settings.size() > 0) {
                if (IPConstants.app_settings.containsKey(NAVIGATION_TYPE)) {
                    String menuNavigationType = IPConstants.app_settings
                            .get(NAVIGATION_TYPE);
                    if (StringUtils.isNotEmpty(menuNavigationType)
                            && menuNavigationType.equalsIgnoreCase(DASH_BOARD))
                        return true;
                } else
                    return false;
            }
        }
        return false;
    }

    /**
     * A ClassNotFoundException from the resolved name is only printed, and no activity starts.
     */
    public static void startDefaultNavigationActivity(Context context) {


        try {
            Intent in = new Intent(context, Class.forName(getNavActivity(context)));

            in.putExtra("from", "AppSplashActivity");
            context.startActivity(in);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startDashBoardActivity(Context context) {
        try {

            Intent in = new Intent(context, Class.forName(getNavActivity(context)));
            in.putExtra("from", "AppSplashActivity");
            context.startActivity(in);

        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }
    }

    public static void startLeftMenuActivity(Context context) {
        try {
            Intent in = new Intent(context, Class.forName(getNavActivity(context)));
            in.putExtra("from", "AppSplashActivity");
            context.startActivity(in);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The branch only decides which starter runs. All three starters resolve their class through
     * getNavActivity, which repeats these checks.
     */
    public static void startNavActivity(Context context) {
        if (isMenuNavigation()) {
            startLeftMenuActivity(context);
        } else if (isDashBoardNavigation()) {
            startDashBoardActivity(context);
        } else {
            startDefaultNavigationActivity(context);
        }
    }

    /**
     * Checks menu first, then dashboard, then falls back to the tab bar. For example,
     * navigation=Dash_Board gives the root path plus DashBoardActivity, while a missing or
     * unrecognised value gives AppTabBarActivity.
     */
    public static String getNavActivity(Context context) {
        return isMenuNavigation() ? ClassUtils.getRootPackagePath(context)+"SlidingNavigationActivity" :
                                                isDashBoardNavigation() ? ClassUtils.getRootPackagePath(context)+"DashBoardActivity"
                                                : ClassUtils.getRootPackagePath(context)+"AppTabBarActivity";
    }

    /**
     * Does nothing when app_settings is null or empty. With app_std_require_login_at_startup=yes,
     * a session map of more than one entry goes to navigation, and zero or one entry opens the
     * login class. Without that setting, navigation starts directly.
     */
    public  static void switchActivity(Context context) {

        try {
            if (IPConstants.app_settings != null) {
            if (IPConstants.app_settings.size() > 0) {

                if (IPConstants.app_settings
                        .containsKey("app_std_require_login_at_startup")
                        && IPConstants.app_settings
                        .get(
                                "app_std_require_login_at_startup")
                        .equalsIgnoreCase("yes")) {

                    HashMap<String, String> loginMap = SessionProvider
                            .sessionManager(context);
                    /**
                     * Check If the key has value set to yes then check for
                     * session and proceed to the main activity.
                     */
                    if (loginMap.size()>1) {
                        startNavActivity(context);
                    } else {
                        Intent in = new Intent(context,
                                Class.forName(
                                        ClassUtils.getLoginClassPath()));
                        in.putExtra("fromParent", "NO");
                        in.putExtra("from",
                                "AppSplashActivity");

                        in.putExtra("root_activity",
                                "AppSplashActivity");
                        context.startActivity(in);
                    }

                } else {
                    startNavActivity(context);
                }
            }
            }
        } catch (Exception e) {
            // Any failure, including a missing login class or a null session map, is printed and
            // no screen is started.
            e.printStackTrace();
        }
    }
    /**
     * The InforYou check runs first: when hasInForYouLogin holds and the class is
     * BookingDaySelectionActivity2, the full class path is returned. Otherwise has_login=yes with
     * exactly one session entry gives the group login class. Every other case, for example
     * has_login=yes with two entries, gives getFullClassPath(context, className, component).
     */
    public static String decideActivityName(Context context,String has_login, String className, String component) {
        HashMap<String,String> loginMap = SessionProvider.sessionManager(context);
        return InforYouLoginHelper.hasInForYouLogin(context) && className.equalsIgnoreCase("BookingDaySelectionActivity2") ? ClassUtils.getFullClassPath(context, className, component)
                                        :   has_login.equalsIgnoreCase("yes") && null!=loginMap && loginMap.size()==1 ? ClassUtils.getGroupLoginClassPath()
                                             :      ClassUtils.getFullClassPath(context, className, component) ;
    }
}
