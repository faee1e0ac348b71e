/*
 * Wraps a layout that is a bare FrameLayout with no children looked up. The root and container
 * fields refer to the same view.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public final class FrameBinding implements ViewBindingSupport.ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final FrameLayout container;

  private FrameBinding(@NonNull FrameLayout root, @NonNull FrameLayout container) {
    this.root = root;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FrameBinding bind(@NonNull View rootView) {
    // Checked by hand because the @NonNull annotation alone does not stop a null at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup is done, so nothing can be reported missing; only a view that is not a
    // FrameLayout fails, with ClassCastException.
    FrameLayout container = (FrameLayout) rootView;
    return new FrameBinding((FrameLayout) rootView, container);
  }
}
