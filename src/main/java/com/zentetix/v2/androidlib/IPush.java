package com.zentetix.v2.androidlib;

/**
 * Marker for the classes that take part in push notifications: the push service
 * (GCMIntentService), the navigation shells that register for pushes and hand pushed extras on
 * (AppTabBarActivity, SlidingNavigationActivity) and DashBoardPagerAdapter. It declares no member:
 * none of them uses one.
 */
public interface IPush {
}
