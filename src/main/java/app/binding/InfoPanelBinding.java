/*
 * Binds the info_panel layout: a frame container, three rows, two text views and the included
 * footer, all found under a RelativeLayout root. Both inflate overloads inflate the layout and end
 * in bind. bind checks each id in a fixed order and stores the results in this immutable holder.
 * Lookup stops at the first absent id, which is reported by its resource name in a
 * NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evmerel.floatvisualizer.R;

public final class InfoPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final LinearLayout topRow;

  @NonNull
  public final LinearLayout middleRow;

  @NonNull
  public final LinearLayout bottomRow;

  @NonNull
  public final IncludedFooterBinding footer;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView descriptionText;

  /**
   * Assignment only. bind has already null-checked every view argument, and footer arrives as the
   * result of IncludedFooterBinding.bind.
   */
  private InfoPanelBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull LinearLayout topRow, @NonNull LinearLayout middleRow,
      @NonNull LinearLayout bottomRow, @NonNull IncludedFooterBinding footer,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView descriptionText) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.topRow = topRow;
    this.middleRow = middleRow;
    this.bottomRow = bottomRow;
    this.footer = footer;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
  }

  /**
   * Returns the RelativeLayout that bind cast from the view it was given.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated with attachToRoot false and added afterwards with addView, so parent must
   * be non-null whenever attachToParent is true.
   */
  @NonNull
  public static InfoPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.info_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout. This is checked only by the cast in the return statement,
   * after every lookup has succeeded.
   */
  @NonNull
  public static InfoPanelBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    // Breaking this label skips the return and reaches the exception code with id still holding
    // the lookup that failed.
    missingId:
    {
      id = R.id.fl_ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.ll_top_row;
      LinearLayout topRow = ViewBindings.findChildViewById(rootView, id);
      if (topRow == null) {
        break missingId;
      }

      id = R.id.ll_middle_row;
      LinearLayout middleRow = ViewBindings.findChildViewById(rootView, id);
      if (middleRow == null) {
        break missingId;
      }

      id = R.id.ll_bottom_row;
      LinearLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      id = R.id.id_footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer is bound before the two text views are checked. If tv_info_title is absent, the
      // footer binding has already been made, but it is discarded when the exception is thrown.
      IncludedFooterBinding binding_footer = IncludedFooterBinding.bind(footer);

      id = R.id.tv_info_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_description_text;
      AppCompatTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      return new InfoPanelBinding((RelativeLayout) rootView, adContainer, topRow, middleRow,
          bottomRow, binding_footer, titleText, descriptionText);
    }
    // Resolves the failed id to its package-qualified resource name; for example, a missing
    // tv_description_text is reported under that full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
