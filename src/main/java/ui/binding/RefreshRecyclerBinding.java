/*
 * Binds a layout whose root is a PageRefreshLayout holding a RecyclerView with id recycler, and
 * exposes both as final fields. root and refreshLayout are the same object. bind casts the root,
 * finds the one child, and either returns a complete binding or throws.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drake.brv.PageRefreshLayout;
import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for a paged refresh layout wrapping a recycler.
 */
public final class RefreshRecyclerBinding implements ViewBinding {
  @NonNull
  private final PageRefreshLayout root;

  @NonNull
  public final PageRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recycler;

  private RefreshRecyclerBinding(@NonNull PageRefreshLayout root,
      @NonNull PageRefreshLayout refreshLayout, @NonNull RecyclerView recycler) {
    this.root = root;
    this.refreshLayout = refreshLayout;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public PageRefreshLayout getRoot() {
    return root;
  }

  @NonNull
  public static RefreshRecyclerBinding bind(@NonNull View rootView) {
    // The cast comes before the lookup, so a root of the wrong type throws ClassCastException
    // before any missing-child check.
    PageRefreshLayout refreshLayout = (PageRefreshLayout) rootView;

    int id;
    missingId: {
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      return new RefreshRecyclerBinding(refreshLayout, refreshLayout, recycler);
    }
    // Only one lookup can fail, so when this line is reached the message always names recycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
