/*
 * Binds a LinearLayout root that holds a FragmentContainerView and a DslTabLayout, and exposes
 * both as final fields. bind looks up the container first and the tab layout second, casts the
 * root and returns the binding. If a child is not found, it throws a NullPointerException naming
 * the first id that is missing.
 */
package ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;

import com.angcyo.tablayout.DslTabLayout;
import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for a layout with a tab bar above a fragment container.
 */
public final class TabFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final DslTabLayout layoutTab;

  private TabFragmentBinding(@NonNull LinearLayout root,
      @NonNull FragmentContainerView fragmentContainer, @NonNull DslTabLayout layoutTab) {
    this.root = root;
    this.fragmentContainer = fragmentContainer;
    this.layoutTab = layoutTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static TabFragmentBinding bind(@NonNull View rootView) {
    // After a break, id holds the id of the failed lookup. With both children absent the message
    // names fragment_container, since the tab layout is never searched.
    int id;
    missingId: {
      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.layout_tab;
      DslTabLayout layoutTab = ViewBindings.findChildViewById(rootView, id);
      if (layoutTab == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new TabFragmentBinding((LinearLayout) rootView, fragmentContainer, layoutTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
