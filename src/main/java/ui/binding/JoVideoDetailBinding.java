/*
 * Wraps the view tree inflated from the activity_jo_video_detail layout, giving typed references
 * to seven descendant views plus the ConstraintLayout root. Both inflate overloads end in bind,
 * which looks each view up by id in a fixed order and either builds the binding with every field
 * non-null or throws naming the first id it could not find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drake.statelayout.StateLayout;
import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class JoVideoDetailBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final Button btnHaha;

  public final ImageView btnLikeIt;

  public final ImageView btnList;

  public final FrameLayout containerFg;

  public final StateLayout stateLayout;

  public final TextView tvLikeIt;

  public final TextView tvList;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private JoVideoDetailBinding(ConstraintLayout root, Button btnHaha, ImageView btnLikeIt,
      ImageView btnList, FrameLayout containerFg, StateLayout stateLayout, TextView tvLikeIt,
      TextView tvList) {
    this.root = root;
    this.btnHaha = btnHaha;
    this.btnLikeIt = btnLikeIt;
    this.btnList = btnList;
    this.containerFg = containerFg;
    this.stateLayout = stateLayout;
    this.tvLikeIt = tvLikeIt;
    this.tvList = tvList;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static JoVideoDetailBinding bind(View rootView) {
    // Each lookup records its id so the failing one can be reported.
    int id;
    // A break out of this block skips the return and lands on the throw below, with id still
    // holding the lookup that failed; views after it are never searched.
    missingId: {
      id = R.id.btnHaha;
      // findChildViewById searches only the descendants of rootView, not rootView itself, and
      // returns null when nothing matches or rootView is not a ViewGroup.
      Button btnHaha = ViewBindings.findChildViewById(rootView, id);
      if (btnHaha == null) {
        break missingId;
      }

      id = R.id.btnLikeIt;
      ImageView btnLikeIt = ViewBindings.findChildViewById(rootView, id);
      if (btnLikeIt == null) {
        break missingId;
      }

      id = R.id.btnList;
      ImageView btnList = ViewBindings.findChildViewById(rootView, id);
      if (btnList == null) {
        break missingId;
      }

      id = R.id.containerFg;
      FrameLayout containerFg = ViewBindings.findChildViewById(rootView, id);
      if (containerFg == null) {
        break missingId;
      }

      id = R.id.stateLayout;
      StateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.tvLikeIt;
      TextView tvLikeIt = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeIt == null) {
        break missingId;
      }

      id = R.id.tvList;
      TextView tvList = ViewBindings.findChildViewById(rootView, id);
      if (tvList == null) {
        break missingId;
      }

      // The cast runs only after all seven lookups succeed, so a root of another type fails here
      // with ClassCastException rather than with the missing-id message.
      return new JoVideoDetailBinding((ConstraintLayout) rootView, btnHaha, btnLikeIt, btnList,
          containerFg, stateLayout, tvLikeIt, tvList);
    }
    // For example, if btnLikeIt is absent, id is R.id.btnLikeIt and the message ends with its full
    // resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static JoVideoDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static JoVideoDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false is passed even when attaching, so parent only supplies LayoutParams for the root's
    // layout attributes and the inflater returns the layout root rather than parent; the addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.activity_jo_video_detail, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
