/*
 * Binds a toolbar layout's icon, title and subtitle to typed fields so callers skip repeated view
 * lookups. The bind factory looks up each required child of the given root in turn and builds the
 * binding only when all are present; otherwise it throws, naming the first absent view. The root
 * doubles as the toolbar field.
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

public final class IncludedFooterBinding implements ViewBinding {
  private final Toolbar root;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatTextView subtitleView;

  private IncludedFooterBinding(@NonNull Toolbar rootView, @NonNull AppCompatImageView backButton,
      @NonNull Toolbar toolbar, @NonNull AppCompatTextView titleView,
      @NonNull AppCompatTextView subtitleView) {
    this.root = rootView;
    this.backButton = backButton;
    this.toolbar = toolbar;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return root;
  }

  @NonNull
  public static IncludedFooterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }
      // The root is cast rather than searched for, so a root that is not a Toolbar throws
      // ClassCastException here, after the icon check.
      Toolbar toolbar2 = (Toolbar) rootView;

      id = R.id.title;
      AppCompatTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.subtitle;
      AppCompatTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // The root and toolbar fields receive the same object.
      return new IncludedFooterBinding((Toolbar) rootView, icon, toolbar2, titleView, subtitleView);
    }
    // id still holds the lookup that failed, for example R.id.title when only the icon was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
