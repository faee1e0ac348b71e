/*
 * Binds the activity_recommend_view_page_dialog layout, rooted at a LinearLayout, to seven views:
 * two buttons, a RectangleIndicator, three TextViews and a ViewPager2. inflate yields the root and
 * bind finds each child by id in declaration order, throwing with the name of the first missing
 * one, so a returned binding never holds a null field.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.fentalix.beetsshort.R;
import com.youth.banner.indicator.RectangleIndicator;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

/**
 * Uses the same btn_close, btn_watch, tv_tip, tv_video_desc and tv_video_title ids as
 * RecommendDialogBinding, but binds a different layout with a LinearLayout root and has indicator
 * and vpVideo where that class has ivCover and layoutContent.
 */
public final class RecommendViewPageDialogBinding implements ViewBinding {
  private final LinearLayout root;

  public final ImageButton btnClose;

  public final Button btnWatch;

  public final RectangleIndicator indicator;

  public final TextView tvTip;

  public final TextView tvVideoDesc;

  public final TextView tvVideoTitle;

  public final ViewPager2 vpVideo;

  private RecommendViewPageDialogBinding(LinearLayout root, ImageButton btnClose, Button btnWatch,
      RectangleIndicator indicator, TextView tvTip, TextView tvVideoDesc, TextView tvVideoTitle,
      ViewPager2 vpVideo) {
    this.root = root;
    this.btnClose = btnClose;
    this.btnWatch = btnWatch;
    this.indicator = indicator;
    this.tvTip = tvTip;
    this.tvVideoDesc = tvVideoDesc;
    this.tvVideoTitle = tvVideoTitle;
    this.vpVideo = vpVideo;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static RecommendViewPageDialogBinding bind(View rootView) {
    // Each lookup records its id so the failing one can be reported.
    int id;
    // Every failed lookup breaks to the throw with id left at that view; if vp_video alone is
    // missing, the six earlier lookups succeed and the message names vp_video.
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

      id = R.id.indicator;
      RectangleIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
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

      id = R.id.vp_video;
      ViewPager2 vpVideo = ViewBindings.findChildViewById(rootView, id);
      if (vpVideo == null) {
        break missingId;
      }

      // The LinearLayout cast is the last check; a root of another type throws ClassCastException
      // instead of the missing-id error.
      return new RecommendViewPageDialogBinding((LinearLayout) rootView, btnClose, btnWatch,
          indicator, tvTip, tvVideoDesc, tvVideoTitle, vpVideo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static RecommendViewPageDialogBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the root gets no LayoutParams from a parent and the view is left
    // detached.
    return inflate(inflater, null, false);
  }

  public static RecommendViewPageDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root instead of parent, which bind
    // requires; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recommend_view_page_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
