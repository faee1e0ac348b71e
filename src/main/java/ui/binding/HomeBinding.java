/*
 * Holds typed references to the views of one inflated layout: a ConstraintLayout root, a fragment
 * container, an image view and a DslTabLayout. The static bind method is the only way to build an
 * instance. It looks up each child by id and hands them to the private constructor, so every field
 * is set once and is never null afterwards.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.angcyo.tablayout.DslTabLayout;
import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for a layout with a fragment container, a search icon and a tab bar.
 */
public final class HomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final DslTabLayout layoutTab;

  private HomeBinding(@NonNull ConstraintLayout root,
      @NonNull FragmentContainerView fragmentContainer, @NonNull AppCompatImageView ivSearch,
      @NonNull DslTabLayout layoutTab) {
    this.root = root;
    this.fragmentContainer = fragmentContainer;
    this.ivSearch = ivSearch;
    this.layoutTab = layoutTab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so when the labeled block is left early it names the
    // child that was not found. For example, if the container and search icon resolve but the tab
    // layout does not, id still equals R.id.layout_tab when the block exits.
    int id;
    missingId: {
      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.iv_search;
      AppCompatImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.layout_tab;
      DslTabLayout layoutTab = ViewBindings.findChildViewById(rootView, id);
      if (layoutTab == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new HomeBinding((ConstraintLayout) rootView, fragmentContainer, ivSearch, layoutTab);
    }
    // The local String may share the label's name because Java keeps labels in a separate
    // namespace from variables.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
