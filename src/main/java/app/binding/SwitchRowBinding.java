/*
 * Binds the switch_row layout, a RelativeLayout root containing a card, an image, a switch, a text
 * view and a divider. inflate builds the layout and passes its root to bind. bind looks each child
 * up by id and returns a binding with all of them, or throws a NullPointerException naming the id
 * that was missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evmerel.floatvisualizer.R;

public final class SwitchRowBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Typed as a plain View, so any view class can carry the divider id without breaking the
     * lookup.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final CardView card;

    /**
     * The root itself, cast to RelativeLayout inside bind. It and rootView always refer to the
     * same object.
     */
    @NonNull
    public final RelativeLayout layoutRow;

    @NonNull
    public final AppCompatTextView textView;

    @NonNull
    public final SwitchCompat switcher;

    private SwitchRowBinding(
            @NonNull RelativeLayout rootView,
            @NonNull View divider,
            @NonNull AppCompatImageView imageView,
            @NonNull CardView card,
            @NonNull RelativeLayout layoutRow,
            @NonNull AppCompatTextView textView,
            @NonNull SwitchCompat switcher
    ) {
        this.rootView = rootView;
        this.divider = divider;
        this.imageView = imageView;
        this.card = card;
        this.layoutRow = layoutRow;
        this.textView = textView;
        this.switcher = switcher;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SwitchRowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent lends layout params only, because attachToRoot is false. It must be non-null
        // whenever attachToParent is true, since the next step calls addView on it.
        final View root = inflater.inflate(R.layout.switch_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwitchRowBinding bind(@NonNull View rootView) {
        // resId holds the id of the lookup in progress, so the final throw reports exactly the
        // view that was not found.
        int resId = R.id.switch_row_card;
        final CardView card = ViewBindings.findChildViewById(rootView, resId);
        if (card != null) {
            resId = R.id.switch_row_image;
            final AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, resId);
            if (imageView != null) {
                // This cast sits in the middle of the chain. A root that is not a RelativeLayout
                // fails with ClassCastException only after the card and image have been found, and
                // before the switch is looked up.
                final RelativeLayout layoutRow = (RelativeLayout) rootView;
                resId = R.id.switch_row_switch;
                final SwitchCompat switcher = ViewBindings.findChildViewById(rootView, resId);
                if (switcher != null) {
                    // The text is checked after the switch and before the divider. With the switch
                    // and divider both missing, the error names switch_row_switch.
                    resId = R.id.switch_row_text;
                    final AppCompatTextView textView = ViewBindings.findChildViewById(rootView, resId);
                    if (textView != null) {
                        resId = R.id.switch_row_divider;
                        final View divider = ViewBindings.findChildViewById(rootView, resId);
                        if (divider != null) {
                            return new SwitchRowBinding(
                                    (RelativeLayout) rootView,
                                    divider,
                                    imageView,
                                    card,
                                    layoutRow,
                                    textView,
                                    switcher
                            );
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the message gives the full resource name, such
        // as package:id/switch_row_divider.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
}
