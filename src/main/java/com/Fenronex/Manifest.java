package com.Fenronex;

public final class Manifest
{
    /**
     * Permission names are prefixed with the app package, com.Fenronex.
     */
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.Fenronex.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.Fenronex.permission.MAPS_RECEIVE";
    }
}
