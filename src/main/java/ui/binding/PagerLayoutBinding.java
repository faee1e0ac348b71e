/*
 * Binds a layout whose root is a StateLayout holding a ViewPager2 with the ID view_pager. bind
 * casts the root and exposes it both as the root and as stateLayout. It throws
 * NullPointerException naming the resource if the pager is missing.
 */
package ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.drake.statelayout.StateLayout;
import com.fentalix.beetsshort.R;

/**
 * ViewBinding for a StateLayout root holding a ViewPager2.
 */
public final class PagerLayoutBinding implements ViewBinding {
  /** Rootview */
  private final StateLayout rootLayout;

  public final StateLayout stateLayout;

  public final ViewPager2 viewPager;

  private PagerLayoutBinding(StateLayout rootLayout, StateLayout stateLayout,
      ViewPager2 viewPager) {
    this.rootLayout = rootLayout;
    this.stateLayout = stateLayout;
    this.viewPager = viewPager;
  }

  @Override
  public StateLayout getRoot() {
    return rootLayout;
  }

  public static PagerLayoutBinding bind(View rootView) {
    // The cast runs before the lookup, so a root that is not a StateLayout fails with
    // ClassCastException before the pager is checked.
    StateLayout stateLayout = (StateLayout) rootView;

    int id = R.id.view_pager;
    ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
    if (viewPager == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
              rootView.getResources().getResourceName(id)));
    }

    return new PagerLayoutBinding((StateLayout) rootView, stateLayout, viewPager);
  }
}
