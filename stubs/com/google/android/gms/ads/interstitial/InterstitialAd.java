// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not available
// here: only the members this app calls. Every ad request ends without fill (onAdFailedToLoad).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(
                new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.")));
    }

    public abstract void show(Activity activity);
}
