/*
 * Gives typed access to the seventeen views of the color_picker layout: the root, a container, the
 * picker view, a card, three images, eight layouts and two text views. Either inflate overload
 * builds the layout and passes the root to bind. bind checks each required child in a fixed order
 * and stops at the first one missing, reporting its id in a NullPointerException. Otherwise it
 * returns a binding whose final fields all point into that one view tree, so callers reach any
 * part of the picker screen without further lookups.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmerel.floatvisualizer.R;
import com.evmerel.floatvisualizer.colorpicker.ColorPickerView;

/**
 * Instances come only from bind, because the constructor is private, so a binding never exists
 * with any field unset.
 */
public final class ColorPickerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView imageFirst;

    @NonNull
    public final AppCompatImageView imageSecond;

    @NonNull
    public final AppCompatImageView imageThird;

    @NonNull
    public final CardView card;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final RelativeLayout layoutFifth;

    @NonNull
    public final RelativeLayout layoutFirst;

    @NonNull
    public final RelativeLayout layoutFourth;

    @NonNull
    public final RelativeLayout layoutSecond;

    @NonNull
    public final RelativeLayout layoutSeventh;

    @NonNull
    public final RelativeLayout layoutThird;

    /**
     * Unlike the other seven numbered layouts, this one is a ConstraintLayout. bind looks it up
     * with that type, so changing the view type in the layout means changing this field and its
     * lookup together.
     */
    @NonNull
    public final ConstraintLayout layoutSixth;

    @NonNull
    public final RelativeLayout layoutEighth;

    /**
     * The picker widget itself, typed as the app's own ColorPickerView so callers can use its
     * specific methods without a cast.
     */
    @NonNull
    public final ColorPickerView colorPickerView;

    @NonNull
    public final AppCompatTextView subTitle;

    /**
     * Filled from the view with id tv_earn rather than a color_picker_ id. ProfileHeaderBinding
     * looks up the same id for its tvEarn field, so renaming that id affects both bindings.
     */
    @NonNull
    public final AppCompatTextView textView;

    /**
     * Parameters arrive in a different order than bind finds the views. Several share a type, so a
     * swapped argument would still compile and silently cross-wire two fields; each view must go
     * to its matching slot.
     */
    private ColorPickerBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView imageFirst,
            @NonNull AppCompatImageView imageSecond,
            @NonNull AppCompatImageView imageThird,
            @NonNull CardView card,
            @NonNull ConstraintLayout container,
            @NonNull RelativeLayout layoutFifth,
            @NonNull RelativeLayout layoutFirst,
            @NonNull RelativeLayout layoutFourth,
            @NonNull RelativeLayout layoutSecond,
            @NonNull RelativeLayout layoutSeventh,
            @NonNull RelativeLayout layoutThird,
            @NonNull ConstraintLayout layoutSixth,
            @NonNull RelativeLayout layoutEighth,
            @NonNull ColorPickerView colorPickerView,
            @NonNull AppCompatTextView subTitle,
            @NonNull AppCompatTextView textView
    ) {
        this.rootView = rootView;
        this.imageFirst = imageFirst;
        this.imageSecond = imageSecond;
        this.imageThird = imageThird;
        this.card = card;
        this.container = container;
        this.layoutFifth = layoutFifth;
        this.layoutFirst = layoutFirst;
        this.layoutFourth = layoutFourth;
        this.layoutSecond = layoutSecond;
        this.layoutSeventh = layoutSeventh;
        this.layoutThird = layoutThird;
        this.layoutSixth = layoutSixth;
        this.layoutEighth = layoutEighth;
        this.colorPickerView = colorPickerView;
        this.subTitle = subTitle;
        this.textView = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent and no attaching. The inflated root gets no layout params from a
        // parent, so the caller supplies them when adding it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ColorPickerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating against parent with attachToRoot false applies the parent's layout params but
        // does not attach the view; the next step adds it. parent must be non-null whenever
        // attachToParent is true.
        final View root = inflater.inflate(R.layout.color_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ColorPickerBinding bind(@NonNull View rootView) {
        // resId is reassigned just before each lookup, so when a lookup fails it still holds the
        // id that was missing, which the final throw reports.
        int resId = R.id.color_picker_container;
        final ConstraintLayout container = ViewBindings.findChildViewById(rootView, resId);
        // Each nested check runs only if the previous view was found. This order, from the
        // container first to the tv_earn text last, decides which id the error names when several
        // views are missing. For example, with both the card and the subtitle absent, the message
        // names color_picker_card.
        if (container != null) {
            resId = R.id.color_picker_view;
            final ColorPickerView colorPickerView = ViewBindings.findChildViewById(rootView, resId);
            if (colorPickerView != null) {
                resId = R.id.color_picker_card;
                final CardView card = ViewBindings.findChildViewById(rootView, resId);
                if (card != null) {
                    resId = R.id.color_picker_image_first;
                    final AppCompatImageView imageFirst = ViewBindings.findChildViewById(rootView, resId);
                    if (imageFirst != null) {
                        resId = R.id.color_picker_image_second;
                        final AppCompatImageView imageSecond = ViewBindings.findChildViewById(rootView, resId);
                        if (imageSecond != null) {
                            resId = R.id.color_picker_image_third;
                            final AppCompatImageView imageThird = ViewBindings.findChildViewById(rootView, resId);
                            if (imageThird != null) {
                                resId = R.id.color_picker_layout_first;
                                final RelativeLayout layoutFirst = ViewBindings.findChildViewById(rootView, resId);
                                if (layoutFirst != null) {
                                    resId = R.id.color_picker_layout_second;
                                    final RelativeLayout layoutSecond = ViewBindings.findChildViewById(rootView, resId);
                                    if (layoutSecond != null) {
                                        resId = R.id.color_picker_layout_third;
                                        final RelativeLayout layoutThird = ViewBindings.findChildViewById(rootView, resId);
                                        if (layoutThird != null) {
                                            resId = R.id.color_picker_layout_fourth;
                                            final RelativeLayout layoutFourth = ViewBindings.findChildViewById(rootView, resId);
                                            if (layoutFourth != null) {
                                                resId = R.id.color_picker_layout_fifth;
                                                final RelativeLayout layoutFifth = ViewBindings.findChildViewById(rootView, resId);
                                                if (layoutFifth != null) {
                                                    resId = R.id.color_picker_layout_sixth;
                                                    // Looked up as a ConstraintLayout; a view with this
                                                    // id of an unrelated type would fail the assignment
                                                    // with a ClassCastException, not the missing-view
                                                    // message.
                                                    final ConstraintLayout layoutSixth = ViewBindings.findChildViewById(rootView, resId);
                                                    if (layoutSixth != null) {
                                                        resId = R.id.color_picker_layout_seventh;
                                                        final RelativeLayout layoutSeventh = ViewBindings.findChildViewById(rootView, resId);
                                                        if (layoutSeventh != null) {
                                                            resId = R.id.color_picker_layout_eighth;
                                                            final RelativeLayout layoutEighth = ViewBindings.findChildViewById(rootView, resId);
                                                            if (layoutEighth != null) {
                                                                resId = R.id.color_picker_sub_title;
                                                                final AppCompatTextView subTitle = ViewBindings.findChildViewById(rootView, resId);
                                                                if (subTitle != null) {
                                                                    resId = R.id.tv_earn;
                                                                    final AppCompatTextView textView = ViewBindings.findChildViewById(rootView, resId);
                                                                    if (textView != null) {
                                                                        // The root is cast to ConstraintLayout only here,
                                                                        // after every child lookup has succeeded. A root of
                                                                        // another type throws ClassCastException at this
                                                                        // point rather than earlier.
                                                                        return new ColorPickerBinding(
                                                                                (ConstraintLayout) rootView,
                                                                                imageFirst,
                                                                                imageSecond,
                                                                                imageThird,
                                                                                card,
                                                                                container,
                                                                                layoutFifth,
                                                                                layoutFirst,
                                                                                layoutFourth,
                                                                                layoutSecond,
                                                                                layoutSeventh,
                                                                                layoutThird,
                                                                                layoutSixth,
                                                                                layoutEighth,
                                                                                colorPickerView,
                                                                                subTitle,
                                                                                textView
                                                                        );
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the stored id into
        // its full package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
}
