/*
 * Binds an already inflated Toolbar containing four images and a title text, each found by id.
 * There is no inflate method, so callers pass an existing Toolbar view to bind. bind returns the
 * binding when every child is present, or throws a NullPointerException naming the first id it
 * could not find.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evmerel.floatvisualizer.R;

public final class ToolbarBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    /**
     * Filled from toolbar_image_first. ivRate takes toolbar_image_second, ivAdFree
     * toolbar_image_third and imageFourth toolbar_image_fourth, so field names and id order
     * differ.
     */
    @NonNull
    public final AppCompatImageView ivMenu;

    @NonNull
    public final AppCompatImageView imageFourth;

    @NonNull
    public final AppCompatImageView ivRate;

    @NonNull
    public final AppCompatImageView ivAdFree;

    /**
     * The root itself; bind casts rootView for this field and again for rootView, so both hold one
     * object.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppCompatTextView tvTitle;

    private ToolbarBinding(
            @NonNull Toolbar rootView,
            @NonNull AppCompatImageView ivMenu,
            @NonNull AppCompatImageView imageFourth,
            @NonNull AppCompatImageView ivRate,
            @NonNull AppCompatImageView ivAdFree,
            @NonNull Toolbar toolbar,
            @NonNull AppCompatTextView tvTitle
    ) {
        this.rootView = rootView;
        this.ivMenu = ivMenu;
        this.imageFourth = imageFourth;
        this.ivRate = ivRate;
        this.ivAdFree = ivAdFree;
        this.toolbar = toolbar;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        // resId is reassigned before each lookup so the throw at the end names the view that was
        // missing.
        int resId = R.id.toolbar_image_first;
        final AppCompatImageView ivMenu = ViewBindings.findChildViewById(rootView, resId);
        if (ivMenu != null) {
            resId = R.id.toolbar_image_second;
            final AppCompatImageView ivRate = ViewBindings.findChildViewById(rootView, resId);
            if (ivRate != null) {
                resId = R.id.toolbar_image_third;
                final AppCompatImageView ivAdFree = ViewBindings.findChildViewById(rootView, resId);
                if (ivAdFree != null) {
                    resId = R.id.toolbar_image_fourth;
                    final AppCompatImageView imageFourth = ViewBindings.findChildViewById(rootView, resId);
                    if (imageFourth != null) {
                        // The root is cast only after all four images were found. A root that is
                        // not a Toolbar fails with ClassCastException here, before the title
                        // lookup.
                        final Toolbar toolbar = (Toolbar) rootView;
                        resId = R.id.toolbar_title;
                        final AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, resId);
                        if (tvTitle != null) {
                            return new ToolbarBinding((Toolbar) rootView, ivMenu, imageFourth, ivRate, ivAdFree, toolbar, tvTitle);
                        }
                    }
                }
            }
        }
        // Reached when a lookup returned null; the message gives the full resource name, for
        // example package:id/toolbar_title.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
}
