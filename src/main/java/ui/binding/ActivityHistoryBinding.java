/*
 * Holds typed references to the history screen's tab strip, custom toolbar and ViewPager2, all
 * found under one ConstraintLayout root. Inflating goes through bind, which checks the three ids
 * in order and throws, naming the first one that is absent. Tabs and pager are both found here,
 * but nothing in this holder links them.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.widget.ToolbarView;

public final class ActivityHistoryBinding implements ViewBindingSupport.ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ToolbarView toolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityHistoryBinding(@NonNull ConstraintLayout root, @NonNull TabLayout tabs,
      @NonNull ToolbarView toolbar, @NonNull ViewPager2 viewPager) {
    this.root = root;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    // A view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      // The order is tabLayout, toolbar, viewPager, so a layout missing both toolbar and viewPager
      // reports only toolbar.
      id = R.id.tabLayout;
      TabLayout tabs = (TabLayout) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ToolbarView toolbar = (ToolbarView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = (ViewPager2) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound view is not a ConstraintLayout.
      return new ActivityHistoryBinding((ConstraintLayout) rootView, tabs, toolbar, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root keeps no layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so it can be handed to bind directly. A true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
