/*
 * Binds the splash layout: a ConstraintLayout root holding an AppCompatImageView, four ImageViews
 * and a ProgressBar. Callers either hand an existing view to bind or let inflate create it. Both
 * inflate overloads end in bind, which looks up the six children by id in order and throws on the
 * first one missing. The one-argument inflate yields a view with no parent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for {@code activity_splash.xml}.
 */
public final class SplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView flLogo;

  @NonNull
  public final ImageView ivAppName;

  @NonNull
  public final ImageView ivAppTip;

  @NonNull
  public final ImageView ivBottom;

  @NonNull
  public final ImageView ivTop;

  @NonNull
  public final ProgressBar splashPb;

  private SplashBinding(@NonNull ConstraintLayout root, @NonNull AppCompatImageView flLogo,
      @NonNull ImageView ivAppName, @NonNull ImageView ivAppTip, @NonNull ImageView ivBottom,
      @NonNull ImageView ivTop, @NonNull ProgressBar splashPb) {
    this.root = root;
    this.flLogo = flLogo;
    this.ivAppName = ivAppName;
    this.ivAppTip = ivAppTip;
    this.ivBottom = ivBottom;
    this.ivTop = ivTop;
    this.splashPb = splashPb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view is created unattached and nothing is added
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation always passes false, so the inflater returns the layout root rather than parent
    // and uses parent only for layout params. Attaching is done separately below, which keeps the
    // value handed to bind the inflated root.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    // If attachToParent is true and parent is null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child throws while the view is already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.flLogo;
      AppCompatImageView flLogo = ViewBindings.findChildViewById(rootView, id);
      if (flLogo == null) {
        break missingId;
      }

      id = R.id.iv_app_name;
      ImageView ivAppName = ViewBindings.findChildViewById(rootView, id);
      if (ivAppName == null) {
        break missingId;
      }

      id = R.id.iv_app_tip;
      ImageView ivAppTip = ViewBindings.findChildViewById(rootView, id);
      if (ivAppTip == null) {
        break missingId;
      }

      id = R.id.iv_bottom;
      ImageView ivBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivBottom == null) {
        break missingId;
      }

      id = R.id.iv_top;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      id = R.id.splash_pb;
      ProgressBar splashPb = ViewBindings.findChildViewById(rootView, id);
      if (splashPb == null) {
        break missingId;
      }

      return new SplashBinding((ConstraintLayout) rootView, flLogo, ivAppName, ivAppTip, ivBottom,
          ivTop, splashPb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
