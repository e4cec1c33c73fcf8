/*
 * Binds the lottie_empty layout, a ConstraintLayout root holding a Lottie animation view and a
 * text view. Either inflate overload builds the layout and calls bind. bind finds both children by
 * id and either returns the binding or throws a NullPointerException naming the id that was
 * missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.evmerel.floatvisualizer.R;

public final class LottieEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final AppCompatTextView textView;

  private LottieEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull AppCompatTextView textView) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LottieEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, so the root carries no parent layout params until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LottieEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params. A non-null parent is needed
    // when attachToParent is true, since it is attached by hand next.
    final View root = inflater.inflate(R.layout.lottie_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LottieEmptyBinding bind(@NonNull View rootView) {
    // The text is checked before the animation, so with both missing the error names empty_text.
    int resId = R.id.empty_text;
    final AppCompatTextView textView = ViewBindings.findChildViewById(rootView, resId);
    if (textView != null) {
      resId = R.id.empty_animation;
      final LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, resId);
      if (animationView != null) {
        // The root cast happens only after both lookups succeed, so a wrongly typed root throws
        // ClassCastException here, not the missing-view error.
        return new LottieEmptyBinding((ConstraintLayout) rootView, animationView, textView);
      }
    }
    throw new NullPointerException("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(resId)));
  }
}
