/*
 * Binds one list-cell layout made of a lock icon, a Lottie animation view and an index label
 * inside a ConstraintLayout. bind looks up the three children in order and, if one is missing,
 * throws with its resource name. The root is also exposed as container, so both fields point at
 * the same view.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.fentalix.beetsshort.R;

public final class ItemIndexBinding implements ViewBindingSupport.ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * The same object as the root, because bind casts rootView itself rather than looking up a
   * child.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final LottieAnimationView playingAnimation;

  @NonNull
  public final TextView indexText;

  private ItemIndexBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout container,
      @NonNull ImageView lockIcon, @NonNull LottieAnimationView playingAnimation,
      @NonNull TextView indexText) {
    this.root = root;
    this.container = container;
    this.lockIcon = lockIcon;
    this.playingAnimation = playingAnimation;
    this.indexText = indexText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemIndexBinding bind(@NonNull View rootView) {
    // A view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any id is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;
      id = R.id.ivLock;
      ImageView lockIcon = (ImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      // Reached only when ivLock was found; on an earlier break, id still names ivLock.
      id = R.id.ivPlaying;
      LottieAnimationView playingAnimation = (LottieAnimationView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (playingAnimation == null) {
        break missingId;
      }

      id = R.id.tvIndex;
      TextView indexText = (TextView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (indexText == null) {
        break missingId;
      }

      // Here all three children are non-null, so every @NonNull field holds a real view.
      return new ItemIndexBinding((ConstraintLayout) rootView, container, lockIcon,
          playingAnimation, indexText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
