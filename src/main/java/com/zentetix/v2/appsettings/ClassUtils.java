package com.zentetix.v2.appsettings;

import android.content.Context;

/**
 * Turns the class names the app_controllers table and the code give into names Class.forName finds.
 */
public final class ClassUtils implements PackageComponents {

    /** The packages a section's activity may live in, searched in this order. */
    private static final String[] SECTION_PACKAGES = {
            V2_CLASS_PATH,
            V2_CLASS_PATH + PKG_EVENTS + DOT,
            V2_CLASS_PATH + PKG_LOCATIONS + DOT,
            V2_CLASS_PATH + PKG_PRODUCTS + DOT,
            V2_CLASS_PATH + PKG_GALLER + DOT,
            V2_CLASS_PATH + PKG_BOOKING + DOT,
            V2_CLASS_PATH + PKG_FAVORITES + DOT,
            V2_CLASS_PATH + "vouchers" + DOT,
            CATEGORY_CLASS_ROOT_PATH,
            LOGIN_CLASS_ROOT_PATH,
            V2_CLASS_PATH + "detailview" + DOT,
            OTHERS_CLASS_PATH,
            "com.zentetix.v2.androidlib.",
    };

    private ClassUtils() {
    }

    /**
     * The fully qualified name of a section's activity. A name that already holds a package is
     * returned as it is; one found in none of the packages is returned under the activities package,
     * where Class.forName then fails.
     */
    public static String getFullClassPath(Context context, String className, String component) {
        if (className.contains(DOT)) {
            return className;
        }
        String root = getRootPackagePath(context);
        for (String pkg : concat(SECTION_PACKAGES, root)) {
            try {
                Class.forName(pkg + className);
                return pkg + className;
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return V2_CLASS_PATH + className;
    }

    private static String[] concat(String[] packages, String last) {
        String[] all = new String[packages.length + 1];
        System.arraycopy(packages, 0, all, 0, packages.length);
        all[packages.length] = last;
        return all;
    }

    /** The package of the home screens, e.g. "com.Fenronex.". */
    public static String getRootPackagePath(Context context) {
        return context.getPackageName() + DOT;
    }

    public static String getLoginClassPath() {
        return LOGIN_CLASS_PATH;
    }

    public static String getGroupLoginClassPath() {
        return GROUP_LOGIN_CLASS_PATH;
    }

    public static String getInForYouLoginClassPath() {
        return INFORYOU_LOGIN_CLASS_PATH;
    }

    public static String getBookingClassFullPath() {
        return BOOKING_CLASS_FULL_PATH;
    }

    public static String getMapViewClassPath() {
        return MAPVIEW_CLASS_PATH;
    }
}
