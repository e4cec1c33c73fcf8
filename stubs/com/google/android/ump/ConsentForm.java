// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform), which is
// not available here: only the members this app calls. Consent is never required: ads may be requested
// and forms load and close without error.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
