/*
 * Holds the views of list_layout: a ConstraintLayout container, a CustomRecyclerView, and the
 * header and footer includes, each wrapped in its own binding. The inflate overloads create the
 * root and pass it to bind. bind checks the ids in order, builds the two nested bindings and
 * throws a NullPointerException naming the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.common.module.view.CustomRecyclerView;
import com.evmerel.floatvisualizer.R;

public final class ListLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final IncludedHeaderBinding header;

  /**
   * Typed as CustomRecyclerView, so if rv_recycler_view resolves to a view of another class, the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CustomRecyclerView recyclerView;

  @NonNull
  public final IncludedFooterBinding footer;

  private ListLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout container, @NonNull IncludedHeaderBinding header,
      @NonNull CustomRecyclerView recyclerView, @NonNull IncludedFooterBinding footer) {
    this.rootView = rootView;
    this.container = container;
    this.header = header;
    this.recyclerView = recyclerView;
    this.footer = footer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and attaches through addView, so a true flag requires a
   * non-null parent. bind then runs on the root either way.
   */
  @NonNull
  public static ListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    // A break jumps past the return to the failure code, with id set to the failed lookup.
    missingId:
    {
      id = R.id.cl_container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Both includes follow the same two steps: find the include's root by id, then pass it to
      // that layout's bind. A missing include is reported here, while a problem inside it is
      // raised by its own binding.
      id = R.id.id_header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      IncludedHeaderBinding binding_header = IncludedHeaderBinding.bind(header);

      id = R.id.rv_recycler_view;
      CustomRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.id_footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      IncludedFooterBinding binding_footer = IncludedFooterBinding.bind(footer);

      // The cast to RelativeLayout runs last, after every lookup has passed, so a wrong root type
      // surfaces as ClassCastException rather than a missing-id message.
      return new ListLayoutBinding((RelativeLayout) rootView, container, binding_header,
          recyclerView, binding_footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
