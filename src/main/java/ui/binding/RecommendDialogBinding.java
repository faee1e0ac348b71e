/*
 * Binds the activity_recommend_dialog layout, rooted at a RelativeLayout, to seven descendants:
 * two buttons, a GradientBorderImageView, a nested ConstraintLayout and three TextViews. Both
 * inflate overloads call bind on the inflated root; bind searches for each view by its snake_case
 * id in turn and returns a binding whose fields are all non-null, or throws with the resource name
 * of the first id it fails to find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.widget.GradientBorderImageView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class RecommendDialogBinding implements ViewBinding {
  /**
   * The outermost view of the layout, returned by getRoot; layoutContent is a separate
   * ConstraintLayout found inside it.
   */
  private final RelativeLayout root;

  public final ImageButton btnClose;

  public final Button btnWatch;

  public final GradientBorderImageView ivCover;

  /**
   * Found by id among root's descendants, so it is always a container distinct from root.
   */
  public final ConstraintLayout layoutContent;

  public final TextView tvTip;

  public final TextView tvVideoDesc;

  public final TextView tvVideoTitle;

  private RecommendDialogBinding(RelativeLayout root, ImageButton btnClose, Button btnWatch,
      GradientBorderImageView ivCover, ConstraintLayout layoutContent, TextView tvTip,
      TextView tvVideoDesc, TextView tvVideoTitle) {
    this.root = root;
    this.btnClose = btnClose;
    this.btnWatch = btnWatch;
    this.ivCover = ivCover;
    this.layoutContent = layoutContent;
    this.tvTip = tvTip;
    this.tvVideoDesc = tvVideoDesc;
    this.tvVideoTitle = tvVideoTitle;
  }

  @Override
  public RelativeLayout getRoot() {
    return root;
  }

  public static RecommendDialogBinding bind(View rootView) {
    // Each lookup records its id so the failing one can be reported.
    int id;
    // Lookups stop at the first null, and the break leaves id set to that view's id so the throw
    // below can name it. For example, a layout without tv_tip reports tv_tip even if tv_video_desc
    // and tv_video_title are missing too.
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_watch;
      Button btnWatch = ViewBindings.findChildViewById(rootView, id);
      if (btnWatch == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      GradientBorderImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.layout_content;
      ConstraintLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_video_desc;
      TextView tvVideoDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDesc == null) {
        break missingId;
      }

      id = R.id.tv_video_title;
      TextView tvVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTitle == null) {
        break missingId;
      }

      // Casting to RelativeLayout happens last, so a wrong root type surfaces as
      // ClassCastException only when all seven views were found.
      return new RecommendDialogBinding((RelativeLayout) rootView, btnClose, btnWatch, ivCover,
          layoutContent, tvTip, tvVideoDesc, tvVideoTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static RecommendDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecommendDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflater from returning parent instead of the layout root; parent
    // still supplies LayoutParams, and the addView below attaches only on request.
    View root = inflater.inflate(R.layout.activity_recommend_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
