/*
 * Binds the pause-time native-ad overlay: a close icon, a LinearLayout for the ad and top and
 * bottom FrameLayout slots. The layout is inflated straight into the caller's parent, and bind
 * then searches that parent for the four children, so the holder's root is the parent. bind
 * throws, naming the first id it cannot find.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.fentalix.beetsshort.R;

public final class VideoPauseBinding implements ViewBindingSupport.ViewBinding {
  /**
   * After inflate this is the parent passed in, because bind receives the parent rather than the
   * inflated view.
   */
  @NonNull
  private final View root;

  @NonNull
  public final AppCompatImageView adCloseIcon;

  @NonNull
  public final LinearLayout nativeLayout;

  @NonNull
  public final FrameLayout nativeBottomLayout;

  @NonNull
  public final FrameLayout nativeTopLayout;

  private VideoPauseBinding(@NonNull View root, @NonNull AppCompatImageView adCloseIcon,
      @NonNull LinearLayout nativeLayout, @NonNull FrameLayout nativeBottomLayout,
      @NonNull FrameLayout nativeTopLayout) {
    this.root = root;
    this.adCloseIcon = adCloseIcon;
    this.nativeLayout = nativeLayout;
    this.nativeBottomLayout = nativeBottomLayout;
    this.nativeTopLayout = nativeTopLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static VideoPauseBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A runtime guard for the @NonNull parent, so a null fails here with a named exception.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root adds the new views to parent, which is why the
    // result is ignored and parent is bound next.
    inflater.inflate(R.layout.layout_video_pause, parent);
    return bind(parent);
  }

  @NonNull
  public static VideoPauseBinding bind(@NonNull View rootView) {
    // A view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      // Checked in the order iv_ad_close, layout_native, layout_native_bottom, layout_native_top;
      // with several missing, only the first is reported.
      id = R.id.iv_ad_close;
      AppCompatImageView adCloseIcon = (AppCompatImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (adCloseIcon == null) {
        break missingId;
      }

      id = R.id.layout_native;
      LinearLayout nativeLayout = (LinearLayout) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (nativeLayout == null) {
        break missingId;
      }

      id = R.id.layout_native_bottom;
      FrameLayout nativeBottomLayout = (FrameLayout) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (nativeBottomLayout == null) {
        break missingId;
      }

      id = R.id.layout_native_top;
      FrameLayout nativeTopLayout = (FrameLayout) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (nativeTopLayout == null) {
        break missingId;
      }

      // No cast on rootView, so the root can be any View, matching the parent-based inflate above.
      return new VideoPauseBinding(rootView, adCloseIcon, nativeLayout, nativeBottomLayout,
          nativeTopLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
