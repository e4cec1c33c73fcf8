package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import result.IdRes;

public final class ThreeLinearBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final LinearLayout linearFirst;

    @NonNull
    public final LinearLayout linearSecond;

    @NonNull
    public final LinearLayout linearThird;

    private ThreeLinearBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container,
            @NonNull LinearLayout linearFirst,
            @NonNull LinearLayout linearSecond,
            @NonNull LinearLayout linearThird
    ) {
        this.rootView = rootView;
        this.container = container;
        this.linearFirst = linearFirst;
        this.linearSecond = linearSecond;
        this.linearThird = linearThird;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ThreeLinearBinding bind(@NonNull View rootView) {
        final ConstraintLayout container = (ConstraintLayout) rootView;
        int resId = IdRes.linearFirst;
        final LinearLayout linearFirst = ViewBindings.findChildViewById(rootView, resId);
        if (linearFirst != null) {
            resId = IdRes.linearSecond;
            final LinearLayout linearSecond = ViewBindings.findChildViewById(rootView, resId);
            if (linearSecond != null) {
                resId = IdRes.linearThird;
                final LinearLayout linearThird = ViewBindings.findChildViewById(rootView, resId);
                if (linearThird != null) {
                    return new ThreeLinearBinding((ConstraintLayout) rootView, container, linearFirst, linearSecond, linearThird);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
}
