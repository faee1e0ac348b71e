/*
 * Binds the activity_rewards layout, a FrameLayout root holding the flContainer FrameLayout and
 * the ivBack ImageView. bind finds both by id and throws naming whichever is missing first, and
 * the inflate overloads pass their freshly inflated root into bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class RewardsBinding implements ViewBinding {
  private final FrameLayout root;

  /**
   * Found among the root's descendants, so it is never the same object as root even though both
   * are FrameLayouts.
   */
  public final FrameLayout flContainer;

  public final ImageView ivBack;

  private RewardsBinding(FrameLayout root, FrameLayout flContainer, ImageView ivBack) {
    this.root = root;
    this.flContainer = flContainer;
    this.ivBack = ivBack;
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  public static RewardsBinding bind(View rootView) {
    // Each lookup records its id so the failing one can be reported.
    int id;
    missingId: {
      id = R.id.flContainer;
      FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout, or this cast throws ClassCastException after both
      // lookups pass.
      return new RewardsBinding((FrameLayout) rootView, flContainer, ivBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static RewardsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RewardsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false stops the inflater from returning parent, so bind receives the FrameLayout root.
    View root = inflater.inflate(R.layout.activity_rewards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
