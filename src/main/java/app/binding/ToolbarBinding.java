package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import result.IdRes;

public final class ToolbarBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final AppCompatImageView imageFirst;

    @NonNull
    public final AppCompatImageView imageFourth;

    @NonNull
    public final AppCompatImageView imageSecond;

    @NonNull
    public final AppCompatImageView imageThird;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppCompatTextView tvTitle;

    private ToolbarBinding(
            @NonNull Toolbar rootView,
            @NonNull AppCompatImageView imageFirst,
            @NonNull AppCompatImageView imageFourth,
            @NonNull AppCompatImageView imageSecond,
            @NonNull AppCompatImageView imageThird,
            @NonNull Toolbar toolbar,
            @NonNull AppCompatTextView tvTitle
    ) {
        this.rootView = rootView;
        this.imageFirst = imageFirst;
        this.imageFourth = imageFourth;
        this.imageSecond = imageSecond;
        this.imageThird = imageThird;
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
        int resId = IdRes.toolbarImageFirst;
        final AppCompatImageView imageFirst = ViewBindings.findChildViewById(rootView, resId);
        if (imageFirst != null) {
            resId = IdRes.toolbarImageSecond;
            final AppCompatImageView imageSecond = ViewBindings.findChildViewById(rootView, resId);
            if (imageSecond != null) {
                resId = IdRes.toolbarImageThird;
                final AppCompatImageView imageThird = ViewBindings.findChildViewById(rootView, resId);
                if (imageThird != null) {
                    resId = IdRes.toolbarImageFourth;
                    final AppCompatImageView imageFourth = ViewBindings.findChildViewById(rootView, resId);
                    if (imageFourth != null) {
                        final Toolbar toolbar = (Toolbar) rootView;
                        resId = IdRes.toolbarTitle;
                        final AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, resId);
                        if (tvTitle != null) {
                            return new ToolbarBinding((Toolbar) rootView, imageFirst, imageFourth, imageSecond, imageThird, toolbar, tvTitle);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
}
