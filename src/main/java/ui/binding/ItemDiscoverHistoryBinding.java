/*
 * Holds typed references to a section whose root must be a ConstraintLayout: a RecyclerView, a
 * category text view and a text view bound from tv_history_more. bind finds each child by ID in
 * the order rv_list, tvCategory, tv_history_more, returning the binding only when all exist and
 * otherwise throwing a NullPointerException naming the first missing ID.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDiscoverHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvCategory;

  /**
   * Bound from the resource ID tv_history_more; like rvList from rv_list, the field is the ID in
   * camel case.
   */
  @NonNull
  public final TextView tvHistoryMore;

  private ItemDiscoverHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvList, @NonNull TextView tvCategory,
      @NonNull TextView tvHistoryMore) {
    this.rootView = rootView;
    this.rvList = rvList;
    this.tvCategory = tvCategory;
    this.tvHistoryMore = tvHistoryMore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiscoverHistoryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.rv_list;
      @Nullable
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      @Nullable
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tv_history_more;
      @Nullable
      TextView tvHistoryMore = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryMore == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast comes last and throws
      // ClassCastException for a root of another type.
      return new ItemDiscoverHistoryBinding((ConstraintLayout) rootView, rvList, tvCategory,
          tvHistoryMore);
    }
    @NonNull
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
