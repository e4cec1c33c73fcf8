/*
 * Binds the profile_header layout: a ConstraintLayout root with one image and four text views,
 * looked up by id. inflate builds the layout, optionally attaches it, and passes the root to bind.
 * bind checks the children one after another and returns a binding holding all of them, or throws
 * a NullPointerException naming the first id not found.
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

public final class ProfileHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final AppCompatTextView tvAge;

    /**
     * Filled from the id tv_earn, which ColorPickerBinding also looks up for its textView field.
     */
    @NonNull
    public final AppCompatTextView tvEarn;

    @NonNull
    public final AppCompatTextView tvStatus;

    @NonNull
    public final AppCompatTextView tvUserName;

    private ProfileHeaderBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView imageView,
            @NonNull AppCompatTextView tvAge,
            @NonNull AppCompatTextView tvEarn,
            @NonNull AppCompatTextView tvStatus,
            @NonNull AppCompatTextView tvUserName
    ) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.tvAge = tvAge;
        this.tvEarn = tvEarn;
        this.tvStatus = tvStatus;
        this.tvUserName = tvUserName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut that inflates with no parent and no attaching; the caller places the returned
        // root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProfileHeaderBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating against parent with attachToRoot false applies its layout params only. parent
        // must be non-null whenever attachToParent is true, because it is attached by hand next.
        final View root = inflater.inflate(R.layout.profile_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProfileHeaderBinding bind(@NonNull View rootView) {
        // resId is reassigned before each lookup, so the throw at the end always reports the id
        // whose lookup returned null.
        int resId = R.id.profile_image;
        final AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, resId);
        if (imageView != null) {
            // Order of checks is image, age, earn, status, user name. If both tv_age and
            // tv_user_name are missing, the error names tv_age.
            resId = R.id.tv_age;
            final AppCompatTextView tvAge = ViewBindings.findChildViewById(rootView, resId);
            if (tvAge != null) {
                resId = R.id.tv_earn;
                final AppCompatTextView tvEarn = ViewBindings.findChildViewById(rootView, resId);
                if (tvEarn != null) {
                    resId = R.id.tv_status;
                    final AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, resId);
                    if (tvStatus != null) {
                        resId = R.id.tv_user_name;
                        final AppCompatTextView tvUserName = ViewBindings.findChildViewById(rootView, resId);
                        if (tvUserName != null) {
                            // Only here is the root cast to ConstraintLayout, after all five
                            // children were found; a root of another type throws
                            // ClassCastException at this point.
                            return new ProfileHeaderBinding((ConstraintLayout) rootView, imageView, tvAge, tvEarn, tvStatus, tvUserName);
                        }
                    }
                }
            }
        }
        // The message holds the full resource name of resId, for example package:id/tv_status.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
}
