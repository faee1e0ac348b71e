/*
 * Binds a video-info card made of two image views, a FlexboxLayout, and description and title
 * labels under one ConstraintLayout root. bind checks the five ids in order and throws, naming the
 * first one absent; otherwise it builds the holder in one step. Only bind is offered, so the
 * caller supplies a view already inflated from the matching layout.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.fentalix.beetsshort.R;

public final class ItemVideoInfoBinding implements ViewBindingSupport.ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Aliases the root: bind assigns rootView cast to ConstraintLayout, with no lookup of its own.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView bridgeImage;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final FlexboxLayout flexboxLayout;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView titleText;

  private ItemVideoInfoBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout container, @NonNull ImageView bridgeImage,
      @NonNull ImageView coverImage, @NonNull FlexboxLayout flexboxLayout,
      @NonNull TextView descText, @NonNull TextView titleText) {
    this.root = root;
    this.container = container;
    this.bridgeImage = bridgeImage;
    this.coverImage = coverImage;
    this.flexboxLayout = flexboxLayout;
    this.descText = descText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemVideoInfoBinding bind(@NonNull View rootView) {
    // A view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      // This cast happens first, so a root of the wrong type throws ClassCastException before any
      // id is tried.
      ConstraintLayout container = (ConstraintLayout) rootView;
      id = R.id.iv_bridge;
      ImageView bridgeImage = (ImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (bridgeImage == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView coverImage = (ImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      // The FlexboxLayout is found here but not filled; adding children to it is left to the
      // caller.
      id = R.id.layout_flexbox;
      FlexboxLayout flexboxLayout = (FlexboxLayout) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (flexboxLayout == null) {
        break missingId;
      }

      id = R.id.tv_video_desc;
      TextView descText = (TextView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (descText == null) {
        break missingId;
      }

      // The title is checked last, so if both text views are missing the error names
      // tv_video_desc.
      id = R.id.tv_video_title;
      TextView titleText = (TextView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Passes rootView twice, once as root and once through container, which was already cast
      // above.
      return new ItemVideoInfoBinding((ConstraintLayout) rootView, container, bridgeImage,
          coverImage, flexboxLayout, descText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
