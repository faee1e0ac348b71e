/*
 * Wraps an ad item's root FrameLayout and the child FrameLayout that holds the ad, which bind
 * finds by id.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalix.beetsshort.R;

/**
 * Binding for {@code layout_fullscreen_ad_item.xml} as the full-screen native ad list reads it: the
 * container each native ad is shown into.
 */
public final class LayoutFullscreenAdItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout layoutAdContainer;

  /**
   * Private, so bind is the only way in and both views are known to be non-null.
   */
  private LayoutFullscreenAdItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout layoutAdContainer) {
    this.rootView = rootView;
    this.layoutAdContainer = layoutAdContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFullscreenAdItemBinding bind(@NonNull View rootView) {
    // A missing child throws a NullPointerException naming the id's resource. A root that is not a
    // FrameLayout fails at the cast below with ClassCastException.
    int id = R.id.layout_ad_container;
    FrameLayout layoutAdContainer = ViewBindings.findChildViewById(rootView, id);
    if (layoutAdContainer == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return new LayoutFullscreenAdItemBinding((FrameLayout) rootView, layoutAdContainer);
  }
}
