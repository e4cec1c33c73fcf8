// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not available
// here: only the members this app calls. Every ad request ends without fill (onAdFailedToLoad).
package com.google.android.gms.ads;

public final class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
