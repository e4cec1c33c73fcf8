package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.common.module.view.CustomRecyclerView;
import com.evmerel.floatvisualizer.R;

public final class ActivityCreatedEffectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LayoutEmptyViewBinding includeEmptyView;

  @NonNull
  public final IncludedHeaderBinding layoutBanner;

  @NonNull
  public final CustomRecyclerView rvEffects;

  @NonNull
  public final IncludedFooterBinding toolbar;

  private ActivityCreatedEffectBinding(@NonNull RelativeLayout rootView,
      @NonNull LayoutEmptyViewBinding includeEmptyView, @NonNull IncludedHeaderBinding layoutBanner,
      @NonNull CustomRecyclerView rvEffects, @NonNull IncludedFooterBinding toolbar) {
    this.rootView = rootView;
    this.includeEmptyView = includeEmptyView;
    this.layoutBanner = layoutBanner;
    this.rvEffects = rvEffects;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreatedEffectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreatedEffectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_created_effect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreatedEffectBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    missingId:
    {
      id = R.id.include_empty_view;
      View includeEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (includeEmptyView == null) {
        break missingId;
      }
      LayoutEmptyViewBinding binding_includeEmptyView = LayoutEmptyViewBinding.bind(includeEmptyView);

      id = R.id.id_header;
      View layoutBanner = ViewBindings.findChildViewById(rootView, id);
      if (layoutBanner == null) {
        break missingId;
      }
      IncludedHeaderBinding binding_layoutBanner = IncludedHeaderBinding.bind(layoutBanner);

      id = R.id.rv_effects;
      CustomRecyclerView rvEffects = ViewBindings.findChildViewById(rootView, id);
      if (rvEffects == null) {
        break missingId;
      }

      id = R.id.id_footer;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      IncludedFooterBinding binding_toolbar = IncludedFooterBinding.bind(toolbar);

      return new ActivityCreatedEffectBinding((RelativeLayout) rootView, binding_includeEmptyView,
          binding_layoutBanner, rvEffects, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
