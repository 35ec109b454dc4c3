package com.zentetix.v2.androidlib;

/**
 * Marker interface of the screens that show points of interest on a map (LocationsOnMapActivity2,
 * LocationsPOIsListActivity2, LocationsPOIsListActivityNew2). No caller needs a member.
 */
public interface IPoi {
}
