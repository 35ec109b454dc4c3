package com.zentetix.v2.androidlib;

/**
 * Marks the classes that style views from the JSON style strings of the settings.
 */
public interface IAppViewJSON {
}
