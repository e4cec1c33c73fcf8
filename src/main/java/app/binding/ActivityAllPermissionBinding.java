package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evmerel.floatvisualizer.R;

public final class ActivityAllPermissionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton allowButton;

  @NonNull
  public final IncludedFooterBinding toolbar;

  @NonNull
  public final AppCompatImageView notificationCheck;

  @NonNull
  public final AppCompatImageView overlayCheck;

  @NonNull
  public final AppCompatImageView runtimePermissionCheck;

  private ActivityAllPermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton allowButton, @NonNull IncludedFooterBinding toolbar,
      @NonNull AppCompatImageView notificationCheck, @NonNull AppCompatImageView overlayCheck,
      @NonNull AppCompatImageView runtimePermissionCheck) {
    this.rootView = rootView;
    this.allowButton = allowButton;
    this.toolbar = toolbar;
    this.notificationCheck = notificationCheck;
    this.overlayCheck = overlayCheck;
    this.runtimePermissionCheck = runtimePermissionCheck;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAllPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAllPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_all_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAllPermissionBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    missingId:
    {
      id = R.id.allow_button;
      AppCompatButton allowButton = ViewBindings.findChildViewById(rootView, id);
      if (allowButton == null) {
        break missingId;
      }

      id = R.id.id_footer;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      IncludedFooterBinding binding_toolbar = IncludedFooterBinding.bind(toolbar);

      id = R.id.iv_notification_check;
      AppCompatImageView notificationCheck = ViewBindings.findChildViewById(rootView, id);
      if (notificationCheck == null) {
        break missingId;
      }

      id = R.id.iv_overlay_check;
      AppCompatImageView overlayCheck = ViewBindings.findChildViewById(rootView, id);
      if (overlayCheck == null) {
        break missingId;
      }

      id = R.id.iv_runtime_permission_check;
      AppCompatImageView runtimePermissionCheck = ViewBindings.findChildViewById(rootView, id);
      if (runtimePermissionCheck == null) {
        break missingId;
      }

      return new ActivityAllPermissionBinding((RelativeLayout) rootView, allowButton,
          binding_toolbar, notificationCheck, overlayCheck, runtimePermissionCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
