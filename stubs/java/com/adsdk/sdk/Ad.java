// Stand-in for the ad SDK's Ad (com.adsdk.sdk): the loaded ad handed to AdListener callbacks.
// No ad is ever loaded by the stand-in, so no instance is ever made by it.
package com.adsdk.sdk;

public class Ad {
}
