/*
 * Abstract ViewGroup base whose constructor passes a null Context to ViewGroup.
 */
package app.view;

import android.view.ViewGroup;

public abstract class BaseViewGroup extends ViewGroup {
  protected BaseViewGroup() {
    super(null);
  }

  public abstract static class Params {
  }
}
