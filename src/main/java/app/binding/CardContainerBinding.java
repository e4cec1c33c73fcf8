/*
 * Gives typed references to the views of the card_container layout so callers skip their own
 * lookups. inflate builds the layout and passes its root to bind. bind finds each required child
 * by id and either returns one binding whose fields all point into that tree or throws a
 * NullPointerException naming the id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evmerel.floatvisualizer.R;

/**
 * Instances come only from bind, because the constructor is private, so every field is non-null
 * once a binding exists.
 */
public final class CardContainerBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final AppCompatImageView imageView;

    /**
     * Same object as the root: bind casts rootView itself instead of looking up a child.
     */
    @NonNull
    public final CardView card;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final RelativeLayout rowContent;

    private CardContainerBinding(
            @NonNull CardView rootView,
            @NonNull AppCompatImageView imageView,
            @NonNull CardView card,
            @NonNull ConstraintLayout container,
            @NonNull RelativeLayout rowContent
    ) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.card = card;
        this.container = container;
        this.rowContent = rowContent;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardContainerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing parent with false lets the inflater take layout params from the parent without
        // attaching the view, which the next step does by hand. parent must therefore be non-null
        // whenever attachToParent is true.
        final View root = inflater.inflate(R.layout.card_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardContainerBinding bind(@NonNull View rootView) {
        // resId always holds the id of the lookup just tried, so the exception below names that
        // exact id. For example, if the container is found but the row is not, the message ends in
        // package:id/card_row_content.
        int resId = R.id.card_container_layout;
        final ConstraintLayout container = ViewBindings.findChildViewById(rootView, resId);
        if (container != null) {
            resId = R.id.card_row_content;
            final RelativeLayout rowContent = ViewBindings.findChildViewById(rootView, resId);
            if (rowContent != null) {
                final CardView card = (CardView) rootView;
                resId = R.id.card_image;
                final AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, resId);
                if (imageView != null) {
                    return new CardContainerBinding((CardView) rootView, imageView, card, container, rowContent);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
}
