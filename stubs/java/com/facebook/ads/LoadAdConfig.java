// Stand-in for the Facebook Audience Network ad SDK (not served by any registry): it never has an ad.
package com.facebook.ads;

/** What buildLoadAdConfig() gives: the listener that the next load reports to. */
public class LoadAdConfig {
    private final Ad ad;
    private AdListener listener;

    LoadAdConfig(Ad ad) {
        this.ad = ad;
    }

    public LoadAdConfig withAdListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public LoadAdConfig build() {
        return this;
    }

    /** There is never an ad: the listener, if any, hears onError. */
    void load() {
        if (listener != null) {
            listener.onError(ad, new AdError("No fill: ads are a stand-in"));
        }
    }
}
