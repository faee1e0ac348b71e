/*
 * Binds a FrameLayout root holding an ImageView, a CardView, a GradientBorderLayout, a
 * FragmentContainerView and one more view with id zw. bind looks up the five children by id in
 * order. It either returns a binding with every field set or throws a NullPointerException naming
 * the first id that is missing.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentContainerView;

import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.widget.GradientBorderLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for a video item with a cover card, a bordered frame and a video container.
 */
public final class VideoItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final CardView ivCard;

  @NonNull
  public final GradientBorderLayout layoutBorder;

  @NonNull
  public final FragmentContainerView videoContent;

  /**
   * Typed as plain View, so the lookup accepts any view type under this id and only its presence
   * is checked.
   */
  @NonNull
  public final View zw;

  private VideoItemBinding(@NonNull FrameLayout root, @NonNull ImageView iv,
      @NonNull CardView ivCard, @NonNull GradientBorderLayout layoutBorder,
      @NonNull FragmentContainerView videoContent, @NonNull View zw) {
    this.root = root;
    this.iv = iv;
    this.ivCard = ivCard;
    this.layoutBorder = layoutBorder;
    this.videoContent = videoContent;
    this.zw = zw;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static VideoItemBinding bind(@NonNull View rootView) {
    // id tracks the current lookup. If, say, layout_border is missing, iv and iv_card have already
    // been found and the break leaves id at R.id.layout_border. video_content and zw are then not
    // searched.
    int id;
    missingId: {
      id = R.id.iv;
      ImageView iv = ViewBindings.findChildViewById(rootView, id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.iv_card;
      CardView ivCard = ViewBindings.findChildViewById(rootView, id);
      if (ivCard == null) {
        break missingId;
      }

      id = R.id.layout_border;
      GradientBorderLayout layoutBorder = ViewBindings.findChildViewById(rootView, id);
      if (layoutBorder == null) {
        break missingId;
      }

      id = R.id.video_content;
      FragmentContainerView videoContent = ViewBindings.findChildViewById(rootView, id);
      if (videoContent == null) {
        break missingId;
      }

      id = R.id.zw;
      View zw = ViewBindings.findChildViewById(rootView, id);
      if (zw == null) {
        break missingId;
      }

      // The cast of rootView to FrameLayout happens only after all five children resolve; another
      // root type throws ClassCastException here.
      return new VideoItemBinding((FrameLayout) rootView, iv, ivCard, layoutBorder, videoContent,
          zw);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
