/*
 * Binds the image_row layout, a ConstraintLayout root holding four images and one text view, each
 * found by id. inflate hands the new root to bind. bind casts the root, looks up the children in a
 * fixed order, and either returns the binding or throws a NullPointerException naming the first id
 * it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evmerel.floatvisualizer.R;

public final class ImageRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView imageFirst;

    @NonNull
    public final AppCompatImageView imageFourth;

    @NonNull
    public final AppCompatImageView imageSecond;

    @NonNull
    public final AppCompatImageView imageThird;

    /**
     * The root itself, stored under a second name; bind fills it with the same cast that supplies
     * rootView, so both fields always refer to one object.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final AppCompatTextView textView;

    private ImageRowBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView imageFirst,
            @NonNull AppCompatImageView imageFourth,
            @NonNull AppCompatImageView imageSecond,
            @NonNull AppCompatImageView imageThird,
            @NonNull ConstraintLayout container,
            @NonNull AppCompatTextView textView
    ) {
        this.rootView = rootView;
        this.imageFirst = imageFirst;
        this.imageFourth = imageFourth;
        this.imageSecond = imageSecond;
        this.imageThird = imageThird;
        this.container = container;
        this.textView = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageRowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false so the parent only supplies layout params. The view is added by
        // hand afterwards, which requires a non-null parent whenever attachToParent is true.
        final View root = inflater.inflate(R.layout.image_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageRowBinding bind(@NonNull View rootView) {
        // This cast runs before any lookup, so a root of the wrong type fails with
        // ClassCastException instead of the missing-view message.
        final ConstraintLayout container = (ConstraintLayout) rootView;
        // resId tracks the id of the lookup in progress, so the throw at the end reports the view
        // that was actually missing.
        int resId = R.id.image_row_first;
        final AppCompatImageView imageFirst = ViewBindings.findChildViewById(rootView, resId);
        if (imageFirst != null) {
            resId = R.id.image_row_second;
            final AppCompatImageView imageSecond = ViewBindings.findChildViewById(rootView, resId);
            if (imageSecond != null) {
                // The third image and the text use the ids row_image_third and row_text.
                // ImageTextRowBinding looks up the same ids, while this binding's other images use
                // image_row_ ids.
                resId = R.id.row_image_third;
                final AppCompatImageView imageThird = ViewBindings.findChildViewById(rootView, resId);
                if (imageThird != null) {
                    resId = R.id.row_text;
                    final AppCompatTextView textView = ViewBindings.findChildViewById(rootView, resId);
                    if (textView != null) {
                        // The fourth image is checked last. If the text and the fourth image are
                        // both missing, the error therefore names row_text.
                        resId = R.id.image_row_fourth;
                        final AppCompatImageView imageFourth = ViewBindings.findChildViewById(rootView, resId);
                        if (imageFourth != null) {
                            return new ImageRowBinding(
                                    (ConstraintLayout) rootView,
                                    imageFirst,
                                    imageFourth,
                                    imageSecond,
                                    imageThird,
                                    container,
                                    textView
                            );
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null; the message carries the full resource name
        // of resId, such as package:id/row_text.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
}
