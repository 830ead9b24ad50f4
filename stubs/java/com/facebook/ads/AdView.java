// Stand-in for the Facebook Audience Network ad SDK (not served by any registry): it never has an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner that never has an ad, so it takes no room. */
public class AdView extends View implements Ad {
    private final LoadAdConfig config = new LoadAdConfig(this);

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadAdConfig buildLoadAdConfig() {
        return config;
    }

    public void loadAd() {
        config.load();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
