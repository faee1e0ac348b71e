package binding;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.bytedance.sdk.shortplay.api.view.PSErrorView;
import com.bytedance.sdk.shortplay.api.view.PSPlayLoadingView;
import com.bytedance.sdk.shortplay.api.view.PSVideoProgressBar;
import com.fentalix.beetsshort.R;

/**
 * ViewBinding for the one-episode page (fragment_video_feed) of the short-play SDK's VideoFeedFragment.
 */
public final class FragmentVideoFeedBinding implements ViewBinding {
  private final FrameLayout root;

  public final TextureView videoTextureView;

  public final PSVideoProgressBar videoProgressBar;

  public final ImageView ivVideoCover;

  public final ImageView ivVideoPlay;

  public final PSErrorView errorView;

  public final PSPlayLoadingView loadView;

  public final FrameLayout controllerContainer;

  private FragmentVideoFeedBinding(FrameLayout root, View rootView) {
    this.root = root;
    this.videoTextureView = required(rootView, R.id.video_texture_view);
    this.videoProgressBar = required(rootView, R.id.video_progress_bar);
    this.ivVideoCover = required(rootView, R.id.iv_video_cover);
    this.ivVideoPlay = required(rootView, R.id.iv_video_play);
    this.errorView = required(rootView, R.id.error_view);
    this.loadView = required(rootView, R.id.load_view);
    this.controllerContainer = required(rootView, R.id.controller_container);
  }

  private static <T extends View> T required(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
              rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentVideoFeedBinding bind(@NonNull View rootView) {
    return new FragmentVideoFeedBinding((FrameLayout) rootView, rootView);
  }
}
