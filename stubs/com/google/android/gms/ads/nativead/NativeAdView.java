// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not available
// here: only the members this app calls. Every ad request ends without fill (onAdFailedToLoad).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
