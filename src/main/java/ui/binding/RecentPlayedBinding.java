/*
 * Wraps a FrameLayout root that holds a RecentPlayedLayout, a RecyclerView and a
 * PageRefreshLayout, and exposes them as final public fields. Instances come only from bind, which
 * looks up the three children by id in a fixed order and fails on the first one that is absent.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drake.brv.PageRefreshLayout;
import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.widget.RecentPlayedLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for a layout with a recently played strip and a paged list.
 */
public final class RecentPlayedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final RecentPlayedLayout layoutRecent;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final PageRefreshLayout stateLayout;

  private RecentPlayedBinding(@NonNull FrameLayout root,
      @NonNull RecentPlayedLayout layoutRecent, @NonNull RecyclerView rvList,
      @NonNull PageRefreshLayout stateLayout) {
    this.root = root;
    this.layoutRecent = layoutRecent;
    this.rvList = rvList;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecentPlayedBinding bind(@NonNull View rootView) {
    // Lookups run in the order layout_recent, rv_list, stateLayout. id keeps the last one tried,
    // so the exception after the block reports the first missing child even when later ones are
    // also absent.
    int id;
    missingId: {
      id = R.id.layout_recent;
      RecentPlayedLayout layoutRecent = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecent == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.stateLayout;
      PageRefreshLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root of another type throws
      // ClassCastException here, after all children were found.
      return new RecentPlayedBinding((FrameLayout) rootView, layoutRecent, rvList, stateLayout);
    }
    // getResourceName turns the numeric id into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
