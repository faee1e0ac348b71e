/*
 * Binds the reward count-down overlay: a circular progress bar, a Lottie animation, its
 * background, an ad image and a tips icon and label. The layout is inflated straight into a
 * caller-supplied parent, then bind searches that parent for the six children. The holder's root
 * is therefore the parent itself, not a view made by the inflater, and stays typed as plain View.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.fentalix.beetsshort.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public final class RewardCountDownBinding implements ViewBindingSupport.ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final CircularProgressBar progressBar;

  @NonNull
  public final LottieAnimationView countDownAnim;

  @NonNull
  public final ImageView countDownBg;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final ImageView tipsIcon;

  @NonNull
  public final TextView tipsText;

  private RewardCountDownBinding(@NonNull View root, @NonNull CircularProgressBar progressBar,
      @NonNull LottieAnimationView countDownAnim, @NonNull ImageView countDownBg,
      @NonNull ImageView adImage, @NonNull ImageView tipsIcon, @NonNull TextView tipsText) {
    this.root = root;
    this.progressBar = progressBar;
    this.countDownAnim = countDownAnim;
    this.countDownBg = countDownBg;
    this.adImage = adImage;
    this.tipsIcon = tipsIcon;
    this.tipsText = tipsText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static RewardCountDownBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A runtime check that makes a null parent fail here by name rather than later inside the
    // inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the new views to parent, and its
    // return value is unused. The children must be found by searching parent.
    inflater.inflate(R.layout.layout_reward_count_down, parent);
    // Binding against parent means the lookups search the parent's whole subtree. A view with the
    // same id added to parent earlier could be found instead of the new one.
    return bind(parent);
  }

  @NonNull
  public static RewardCountDownBinding bind(@NonNull View rootView) {
    // A view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      // Six ids are checked in order from circularProgressBar to tvQianDaiTips, and the first one
      // absent ends the block with id set to it.
      id = R.id.circularProgressBar;
      CircularProgressBar progressBar = (CircularProgressBar) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.countDownReward;
      LottieAnimationView countDownAnim = (LottieAnimationView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (countDownAnim == null) {
        break missingId;
      }

      id = R.id.countDownRewardBg;
      ImageView countDownBg = (ImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (countDownBg == null) {
        break missingId;
      }

      id = R.id.ivAd;
      ImageView adImage = (ImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.ivQianDaiTips;
      ImageView tipsIcon = (ImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (tipsIcon == null) {
        break missingId;
      }

      id = R.id.tvQianDaiTips;
      TextView tipsText = (TextView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      // rootView is stored as-is with no cast, so any View type is accepted as root.
      return new RewardCountDownBinding(rootView, progressBar, countDownAnim, countDownBg, adImage,
          tipsIcon, tipsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
