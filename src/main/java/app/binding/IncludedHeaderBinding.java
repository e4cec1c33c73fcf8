/*
 * Wraps an inflated view as a view binding whose root and adContainer are the same RelativeLayout,
 * reached through bind.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class IncludedHeaderBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout adContainer;

    private IncludedHeaderBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout adContainer) {
        this.rootView = rootView;
        this.adContainer = adContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludedHeaderBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Any root that is not a RelativeLayout makes this cast throw ClassCastException.
        final RelativeLayout adContainer = (RelativeLayout) rootView;
        // Passing one instance twice makes getRoot() and adContainer return the same view.
        return new IncludedHeaderBinding(adContainer, adContainer);
    }
}
