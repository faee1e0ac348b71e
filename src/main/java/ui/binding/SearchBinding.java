/*
 * Binds the activity_search layout: a ConstraintLayout root exposed both as root and as container,
 * plus an EditText, two ImageViews, a PageRefreshLayout and a RecyclerView found by id. bind
 * checks them in order and throws with the name of the first id it cannot find, and both inflate
 * overloads end by calling bind on the inflated root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drake.brv.PageRefreshLayout;
import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class SearchBinding implements ViewBinding {
  private final ConstraintLayout root;

  /**
   * Same object as root, not a separate child view; bind assigns it from the cast rootView.
   */
  public final ConstraintLayout container;

  public final EditText editText;

  public final ImageView ivBack;

  public final ImageView ivClear;

  public final PageRefreshLayout layoutState;

  public final RecyclerView recycler;

  private SearchBinding(ConstraintLayout root, ConstraintLayout container, EditText editText,
      ImageView ivBack, ImageView ivClear, PageRefreshLayout layoutState,
      RecyclerView recycler) {
    this.root = root;
    this.container = container;
    this.editText = editText;
    this.ivBack = ivBack;
    this.ivClear = ivClear;
    this.layoutState = layoutState;
    this.recycler = recycler;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static SearchBinding bind(View rootView) {
    // Each lookup records its id so the failing one can be reported.
    int id;
    missingId: {
      // The root view itself doubles as the container.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivClear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.layout_state;
      // Found under R.id.layout_state; a layout lacking it throws naming layout_state, and
      // recycler is then never looked up.
      PageRefreshLayout layoutState = ViewBindings.findChildViewById(rootView, id);
      if (layoutState == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // rootView is cast a second time here for root, so root and container hold the same
      // reference.
      return new SearchBinding((ConstraintLayout) rootView, container, editText, ivBack, ivClear,
          layoutState, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SearchBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SearchBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root rather than parent; the
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
