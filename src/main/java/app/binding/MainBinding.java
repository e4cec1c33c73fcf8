package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evmerel.floatvisualizer.R;
import com.google.android.material.navigation.NavigationView;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout clMainLayout;

  @NonNull
  public final ToolbarBinding toolbarLayout;

  @NonNull
  public final LinearLayout overlaySwitchContainer;

  @NonNull
  public final SwitchCompat overlaySwitch;

  @NonNull
  public final ThreeLinearBinding optionsLayout;

  @NonNull
  public final ThreeLinearSecondaryBinding secondOptionsLayout;

  @NonNull
  public final IncludedHeaderBinding adLayout;

  @NonNull
  public final NavigationView navigationView;

  private MainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull LinearLayout clMainLayout, @NonNull ToolbarBinding toolbarLayout,
      @NonNull LinearLayout overlaySwitchContainer, @NonNull SwitchCompat overlaySwitch,
      @NonNull ThreeLinearBinding optionsLayout,
      @NonNull ThreeLinearSecondaryBinding secondOptionsLayout,
      @NonNull IncludedHeaderBinding adLayout, @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.clMainLayout = clMainLayout;
    this.toolbarLayout = toolbarLayout;
    this.overlaySwitchContainer = overlaySwitchContainer;
    this.overlaySwitch = overlaySwitch;
    this.optionsLayout = optionsLayout;
    this.secondOptionsLayout = secondOptionsLayout;
    this.adLayout = adLayout;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    missingId:
    {
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.cl_main_layout;
      LinearLayout clMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (clMainLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbarLayout = ToolbarBinding.bind(toolbarLayout);

      id = R.id.overlay_switch_container;
      LinearLayout overlaySwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlaySwitchContainer == null) {
        break missingId;
      }

      id = R.id.overlay_switch;
      SwitchCompat overlaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (overlaySwitch == null) {
        break missingId;
      }

      id = R.id.options_layout;
      View optionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }
      ThreeLinearBinding binding_optionsLayout = ThreeLinearBinding.bind(optionsLayout);

      id = R.id.second_options_layout;
      View secondOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondOptionsLayout == null) {
        break missingId;
      }
      ThreeLinearSecondaryBinding binding_secondOptionsLayout =
          ThreeLinearSecondaryBinding.bind(secondOptionsLayout);

      id = R.id.ad_layout;
      View adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }
      IncludedHeaderBinding binding_adLayout = IncludedHeaderBinding.bind(adLayout);

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      return new MainBinding((DrawerLayout) rootView, drawerLayout, clMainLayout,
          binding_toolbarLayout, overlaySwitchContainer, overlaySwitch, binding_optionsLayout,
          binding_secondOptionsLayout, binding_adLayout, navigationView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
