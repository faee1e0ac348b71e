/*
 * Binds a layout whose root is a PageRefreshLayout holding a RecyclerView with id rv_list, and
 * exposes both as final fields. root and refreshLayout end up as the same object. bind casts the
 * root first, then finds the list, and either returns a complete binding or throws.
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
 * Binding for a paged refresh layout wrapping a list.
 */
public final class RefreshListBinding implements ViewBinding {
  @NonNull
  private final PageRefreshLayout root;

  @NonNull
  public final PageRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvList;

  private RefreshListBinding(@NonNull PageRefreshLayout root,
      @NonNull PageRefreshLayout refreshLayout, @NonNull RecyclerView rvList) {
    this.root = root;
    this.refreshLayout = refreshLayout;
    this.rvList = rvList;
  }

  @Override
  @NonNull
  public PageRefreshLayout getRoot() {
    return root;
  }

  @NonNull
  public static RefreshListBinding bind(@NonNull View rootView) {
    // The cast runs before the child lookup, so a wrong root type fails with ClassCastException
    // before a missing list could be reported.
    PageRefreshLayout refreshLayout = (PageRefreshLayout) rootView;

    int id;
    missingId: {
      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      // The single cast view fills both the root and the refreshLayout field.
      return new RefreshListBinding(refreshLayout, refreshLayout, rvList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
