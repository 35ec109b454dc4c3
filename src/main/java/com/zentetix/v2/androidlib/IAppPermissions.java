package com.zentetix.v2.androidlib;

/**
 * Marks the classes that check the permissions the app needs.
 */
public interface IAppPermissions {
}
