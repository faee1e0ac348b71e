/*
 * Binds the activity_language layout: bind looks up the RecyclerView and the ToolbarView by id
 * among the root's descendants and wraps them with the ConstraintLayout root, throwing with the
 * missing id's name if either is absent. Both inflate overloads end in bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.widget.ToolbarView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class LanguageBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final RecyclerView recycler;

  public final ToolbarView toolbar;

  private LanguageBinding(ConstraintLayout root, RecyclerView recycler, ToolbarView toolbar) {
    this.root = root;
    this.recycler = recycler;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static LanguageBinding bind(View rootView) {
    // Each lookup records its id so the failing one can be reported.
    int id;
    // A break here jumps to the throw, so if recycler is missing the toolbar lookup never runs and
    // only recycler's id is reported.
    missingId: {
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ToolbarView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is cast only after both lookups succeed; a root that is not a ConstraintLayout
      // throws ClassCastException.
      return new LanguageBinding((ConstraintLayout) rootView, recycler, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static LanguageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LanguageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done by the addView below, never by the inflater, so parent only lends
    // LayoutParams here; parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
