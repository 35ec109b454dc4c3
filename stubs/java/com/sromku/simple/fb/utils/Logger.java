// Stand-in for the Simple Facebook library's logger switch: only the flag the app sets.
package com.sromku.simple.fb.utils;

public final class Logger {

    public static boolean DEBUG_WITH_STACKTRACE = false;

    private Logger() {
    }
}
