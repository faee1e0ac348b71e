/*
 * Binds the activity_native_list layout, whose root is a LinearLayout, to an ImageView, a
 * RecyclerView and two TextViews. inflate produces the root view and passes it to bind, which
 * finds each child by id in a fixed order, builds the binding when all four exist and otherwise
 * throws a NullPointerException carrying the name of the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class NativeListBinding implements ViewBinding {
  private final LinearLayout root;

  public final ImageView ivClose;

  /**
   * Looked up with R.id.recycler_ad_view, an id that does not match the field name, so renaming
   * the id in the layout means changing that lookup in bind as well.
   */
  public final RecyclerView recyclerAd;

  public final TextView tvCountdownInst;

  public final TextView tvCountdownReward;

  private NativeListBinding(LinearLayout root, ImageView ivClose, RecyclerView recyclerAd,
      TextView tvCountdownInst, TextView tvCountdownReward) {
    this.root = root;
    this.ivClose = ivClose;
    this.recyclerAd = recyclerAd;
    this.tvCountdownInst = tvCountdownInst;
    this.tvCountdownReward = tvCountdownReward;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static NativeListBinding bind(View rootView) {
    // Each lookup records its id so the failing one can be reported.
    int id;
    // Leaving this labelled block through break is the only way to reach the throw; a pass in
    // which every lookup succeeds ends in the return.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.recycler_ad_view;
      RecyclerView recyclerAd = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAd == null) {
        break missingId;
      }

      id = R.id.tvCountdownInst;
      TextView tvCountdownInst = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdownInst == null) {
        break missingId;
      }

      id = R.id.tvCountdownReward;
      TextView tvCountdownReward = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdownReward == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new NativeListBinding((LinearLayout) rootView, ivClose, recyclerAd, tvCountdownInst,
          tvCountdownReward);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static NativeListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NativeListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root, not parent; with
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_native_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
