/*
 * Holds typed references to a title row's views: two text views and a third child kept as a plain
 * View, so its widget type is not checked. bind finds them by ID in the order tvCategory, tvMore,
 * viewFlagOther and throws a NullPointerException naming the first one missing; the root must be a
 * ConstraintLayout.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemCategoryTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final View viewFlagOther;

  private ItemCategoryTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvCategory, @NonNull TextView tvMore, @NonNull View viewFlagOther) {
    this.rootView = rootView;
    this.tvCategory = tvCategory;
    this.tvMore = tvMore;
    this.viewFlagOther = viewFlagOther;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryTitleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.tvCategory;
      @Nullable
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvMore;
      @Nullable
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      // Looked up as View, so any widget with this ID satisfies the binding.
      id = R.id.viewFlagOther;
      @Nullable
      View viewFlagOther = ViewBindings.findChildViewById(rootView, id);
      if (viewFlagOther == null) {
        break missingId;
      }

      // The root cast happens last, after all children are found; a root of another type throws
      // ClassCastException here.
      return new ItemCategoryTitleBinding((ConstraintLayout) rootView, tvCategory, tvMore, viewFlagOther);
    }
    @NonNull
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
