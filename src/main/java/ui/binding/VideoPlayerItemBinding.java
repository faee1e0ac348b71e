/*
 * Holds typed references to a video item layout whose root must be a FrameLayout: SDK error,
 * loading and progress views, cover and play image views, a container FrameLayout and a
 * TextureView. bind finds the seven children by ID and either returns the binding or throws a
 * NullPointerException naming the first missing ID. There is no inflate method, so callers pass a
 * view they inflated themselves.
 */
package ui.binding;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.shortplay.api.view.PSErrorView;
import com.bytedance.sdk.shortplay.api.view.PSPlayLoadingView;
import com.bytedance.sdk.shortplay.api.view.PSVideoProgressBar;
import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoPlayerItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PSErrorView errorView;

  /**
   * Field names differ from their IDs: coverImage comes from iv_video_cover, playButton from
   * iv_video_play, customViewContainer from layout_custom_view, loadingView from load_view,
   * progressBar from video_progress_bar and textureView from video_texture_view.
   */
  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final FrameLayout customViewContainer;

  @NonNull
  public final PSPlayLoadingView loadingView;

  @NonNull
  public final PSVideoProgressBar progressBar;

  @NonNull
  public final TextureView textureView;

  private VideoPlayerItemBinding(@NonNull FrameLayout rootView,
      @NonNull PSErrorView errorView, @NonNull ImageView coverImage,
      @NonNull ImageView playButton, @NonNull FrameLayout customViewContainer,
      @NonNull PSPlayLoadingView loadingView, @NonNull PSVideoProgressBar progressBar,
      @NonNull TextureView textureView) {
    this.rootView = rootView;
    this.errorView = errorView;
    this.coverImage = coverImage;
    this.playButton = playButton;
    this.customViewContainer = customViewContainer;
    this.loadingView = loadingView;
    this.progressBar = progressBar;
    this.textureView = textureView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Children are checked in field order starting here; the message names the first one that
      // fails, even if later ones are missing too.
      id = R.id.error_view;
      @Nullable
      PSErrorView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.iv_video_cover;
      @Nullable
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.iv_video_play;
      @Nullable
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.layout_custom_view;
      @Nullable
      FrameLayout customViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (customViewContainer == null) {
        break missingId;
      }

      id = R.id.load_view;
      @Nullable
      PSPlayLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.video_progress_bar;
      @Nullable
      PSVideoProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Checked last, so if only the texture view is missing, every earlier lookup has still run
      // before the error.
      id = R.id.video_texture_view;
      @Nullable
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      // The root cast follows all seven lookups and throws ClassCastException when the root is not
      // a FrameLayout.
      return new VideoPlayerItemBinding((FrameLayout) rootView, errorView, coverImage, playButton,
          customViewContainer, loadingView, progressBar, textureView);
    }
    @NonNull
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
