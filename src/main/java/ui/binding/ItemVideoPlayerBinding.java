/*
 * Binds the video player cell: the error, loading and progress views from the short-play SDK, a
 * cover image, a play button, a FrameLayout for custom overlays, and the TextureView that shows
 * the frames. inflate creates the item_video_player layout and passes it to bind. bind resolves
 * all seven children in a fixed order and throws, naming the first id it cannot find. Every field
 * is final and non-null, so code can use any view without null checks once binding succeeds.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.api.view.PSErrorView;
import com.bytedance.sdk.shortplay.api.view.PSPlayLoadingView;
import com.bytedance.sdk.shortplay.api.view.PSVideoProgressBar;
import com.fentalix.beetsshort.R;

public final class ItemVideoPlayerBinding implements ViewBindingSupport.ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final PSErrorView errorView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView playButton;

  /**
   * A FrameLayout child kept empty by this holder; callers add their own views to it.
   */
  @NonNull
  public final FrameLayout customViewLayout;

  @NonNull
  public final PSPlayLoadingView loadView;

  @NonNull
  public final PSVideoProgressBar progressBar;

  /**
   * Found by id like the others; giving it a surface and routing playback to it is done outside
   * this class.
   */
  @NonNull
  public final TextureView textureView;

  private ItemVideoPlayerBinding(@NonNull FrameLayout root, @NonNull PSErrorView errorView,
      @NonNull ImageView coverImage, @NonNull ImageView playButton,
      @NonNull FrameLayout customViewLayout, @NonNull PSPlayLoadingView loadView,
      @NonNull PSVideoProgressBar progressBar, @NonNull TextureView textureView) {
    this.root = root;
    this.errorView = errorView;
    this.coverImage = coverImage;
    this.playButton = playButton;
    this.customViewLayout = customViewLayout;
    this.loadView = loadView;
    this.progressBar = progressBar;
    this.textureView = textureView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the inflated root, not the parent, goes to bind. When
    // attachToParent is true, parent must be non-null for addView to succeed.
    View root = inflater.inflate(R.layout.item_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoPlayerBinding bind(@NonNull View rootView) {
    // A view that is not found breaks out with its id for the error below.
    int id;
    // Lookups follow error_view, iv_video_cover, iv_video_play, layout_custom_view, load_view,
    // video_progress_bar, video_texture_view. Because each step overwrites id, the exception
    // always names the earliest missing one.
    missingId: {
      id = R.id.error_view;
      PSErrorView errorView = (PSErrorView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.iv_video_cover;
      ImageView coverImage = (ImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.iv_video_play;
      ImageView playButton = (ImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      // Cast to FrameLayout; if the layout declares this id on another view type, this line throws
      // ClassCastException rather than reporting the id as missing.
      id = R.id.layout_custom_view;
      FrameLayout customViewLayout = (FrameLayout) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (customViewLayout == null) {
        break missingId;
      }

      id = R.id.load_view;
      PSPlayLoadingView loadView = (PSPlayLoadingView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (loadView == null) {
        break missingId;
      }

      id = R.id.video_progress_bar;
      PSVideoProgressBar progressBar = (PSVideoProgressBar) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.video_texture_view;
      TextureView textureView = (TextureView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast; other root types throw ClassCastException.
      return new ItemVideoPlayerBinding((FrameLayout) rootView, errorView, coverImage, playButton,
          customViewLayout, loadView, progressBar, textureView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
