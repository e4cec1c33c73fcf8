package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.evmerel.floatvisualizer.R;

public final class CommanActivityWebviewAllBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludedFooterBinding tbMain;

  @NonNull
  public final WebView wvAll;

  private CommanActivityWebviewAllBinding(@NonNull LinearLayout rootView,
      @NonNull IncludedFooterBinding tbMain, @NonNull WebView wvAll) {
    this.rootView = rootView;
    this.tbMain = tbMain;
    this.wvAll = wvAll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommanActivityWebviewAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommanActivityWebviewAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.comman_activity_webview_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommanActivityWebviewAllBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    missingId:
    {
      id = R.id.tb_main;
      View tbMain = ViewBindings.findChildViewById(rootView, id);
      if (tbMain == null) {
        break missingId;
      }
      IncludedFooterBinding binding_tbMain = IncludedFooterBinding.bind(tbMain);

      id = R.id.wv_all;
      WebView wvAll = ViewBindings.findChildViewById(rootView, id);
      if (wvAll == null) {
        break missingId;
      }

      return new CommanActivityWebviewAllBinding((LinearLayout) rootView, binding_tbMain, wvAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
