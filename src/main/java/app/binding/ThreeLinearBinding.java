/*
 * Binds an already inflated ConstraintLayout whose three LinearLayout children carry the ids
 * linear_first, linear_second and linear_third. No inflate method is offered, so callers pass a
 * view they got elsewhere to bind. bind returns the binding when all three are found, or throws a
 * NullPointerException naming the missing id.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evmerel.floatvisualizer.R;

public final class ThreeLinearBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as the root; bind fills both fields from one cast of rootView.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final LinearLayout btnVisualizer;

    @NonNull
    public final LinearLayout btnCreatedEffects;

    @NonNull
    public final LinearLayout btnVisualizerSettings;

    private ThreeLinearBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container,
            @NonNull LinearLayout btnVisualizer,
            @NonNull LinearLayout btnCreatedEffects,
            @NonNull LinearLayout btnVisualizerSettings
    ) {
        this.rootView = rootView;
        this.container = container;
        this.btnVisualizer = btnVisualizer;
        this.btnCreatedEffects = btnCreatedEffects;
        this.btnVisualizerSettings = btnVisualizerSettings;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ThreeLinearBinding bind(@NonNull View rootView) {
        // Cast first, so a root that is not a ConstraintLayout fails with ClassCastException
        // before any child is looked up.
        final ConstraintLayout container = (ConstraintLayout) rootView;
        // Each field takes the child with the matching position in its id: linear_first goes to
        // btnVisualizer, linear_second to btnCreatedEffects and linear_third to
        // btnVisualizerSettings.
        int resId = R.id.linear_first;
        final LinearLayout btnVisualizer = ViewBindings.findChildViewById(rootView, resId);
        if (btnVisualizer != null) {
            resId = R.id.linear_second;
            final LinearLayout btnCreatedEffects = ViewBindings.findChildViewById(rootView, resId);
            if (btnCreatedEffects != null) {
                resId = R.id.linear_third;
                final LinearLayout btnVisualizerSettings = ViewBindings.findChildViewById(rootView, resId);
                if (btnVisualizerSettings != null) {
                    return new ThreeLinearBinding((ConstraintLayout) rootView, container, btnVisualizer, btnCreatedEffects, btnVisualizerSettings);
                }
            }
        }
        // resId still holds the id that failed, so the message names it, for example
        // package:id/linear_second.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
}
