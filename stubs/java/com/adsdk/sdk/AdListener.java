// Stand-in for the ad SDK's AdListener (com.adsdk.sdk): the callbacks of an ad request.
// The stand-in SDK only ever calls noAdFound().
package com.adsdk.sdk;

public interface AdListener {

    void adClicked();

    void adClosed(Ad ad, boolean completed);

    void adLoadSucceeded(Ad ad);

    void adShown(Ad ad, boolean succeeded);

    void noAdFound();
}
