/*
 * Holds typed references to the views of the activity_category_selection layout, whose root must
 * be a ConstraintLayout. inflate builds the layout and hands its root to bind; bind finds each
 * required child by ID and either returns a binding holding all of them or throws a
 * NullPointerException that names the first ID it could not find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CategorySelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout layoutNative;

  /**
   * Refers to the root view itself, not to a separate child; bind casts the root instead of
   * searching for it.
   */
  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView topBg;

  @NonNull
  public final TextView tvChooseProgress;

  @NonNull
  public final TextView tvChooseTitle;

  @NonNull
  public final TextView tvStart;

  @NonNull
  public final TextView tvWelcome;

  private CategorySelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout layoutNative, @NonNull ConstraintLayout constraintRoot,
      @NonNull RecyclerView recyclerView, @NonNull ImageView topBg,
      @NonNull TextView tvChooseProgress, @NonNull TextView tvChooseTitle,
      @NonNull TextView tvStart, @NonNull TextView tvWelcome) {
    this.rootView = rootView;
    this.layoutNative = layoutNative;
    this.constraintRoot = constraintRoot;
    this.recyclerView = recyclerView;
    this.topBg = topBg;
    this.tvChooseProgress = tvChooseProgress;
    this.tvChooseTitle = tvChooseTitle;
    this.tvStart = tvStart;
    this.tvWelcome = tvWelcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategorySelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the view is returned detached and layout parameters that would
    // come from a parent are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategorySelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    @NonNull
    View root = inflater.inflate(R.layout.activity_category_selection, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, otherwise this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategorySelectionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each break leaves id holding the ID whose lookup failed, which the code after the block
    // turns into the error message.
    missingId: {
      id = R.id.layout_native;
      @Nullable
      FrameLayout layoutNative = ViewBindings.findChildViewById(rootView, id);
      if (layoutNative == null) {
        break missingId;
      }
      // A root that is not a ConstraintLayout throws ClassCastException here, after only
      // layout_native has been checked.
      @NonNull
      ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

      id = R.id.recycler_view;
      @Nullable
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.topBg;
      @Nullable
      ImageView topBg = ViewBindings.findChildViewById(rootView, id);
      if (topBg == null) {
        break missingId;
      }

      id = R.id.tv_choose_progress;
      @Nullable
      TextView tvChooseProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseProgress == null) {
        break missingId;
      }

      id = R.id.tv_choose_title;
      @Nullable
      TextView tvChooseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseTitle == null) {
        break missingId;
      }

      id = R.id.tv_start;
      @Nullable
      TextView tvStart = ViewBindings.findChildViewById(rootView, id);
      if (tvStart == null) {
        break missingId;
      }

      id = R.id.tv_welcome;
      @Nullable
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      return new CategorySelectionBinding((ConstraintLayout) rootView, layoutNative,
          constraintRoot, recyclerView, topBg, tvChooseProgress, tvChooseTitle, tvStart, tvWelcome);
    }
    @NonNull
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
