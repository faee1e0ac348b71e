package org.tellevo.ads.core.manager.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class BeesNativeViewBinder {

  @Nullable
  private TextView advertiserView;

  @Nullable
  private TextView bodyView;

  @Nullable
  private View callToActionView;

  // Collects every view passed to the setters, plus the children of the media layout.
  private final List clickableViews = new ArrayList<>();

  protected View adRootView;

  protected final int adRootLayoutId;

  @Nullable
  private ImageView iconView;

  @Nullable
  private ImageView mainImageView;

  @Nullable
  private ViewGroup mediaLayoutView;

  @Nullable
  private View starRatingView;

  @Nullable
  private TextView titleView;

  /**
   * Render the ad view into the given container.
   *
   * @param container The parent view for ad view.
   */
  public abstract void renderAdView(@NonNull ViewGroup container);

  /**
   * Constructs a BeesNativeViewBinder with a custom-designed ad root layout.
   *
   * @param layoutId The layout ID of the custom-designed ad root layout.
   */
  public BeesNativeViewBinder(int layoutId) {
    this(layoutId, null);
  }

  /**
   * Constructs a BeesNativeViewBinder with an existing ad root view.
   *
   * @param adRootView The ad root view.
   */
  public BeesNativeViewBinder(View adRootView) {
    this(-1, adRootView);
  }

  private BeesNativeViewBinder(int layoutId, View adRootView) {
    this.adRootView = adRootView;
    adRootLayoutId = layoutId;
  }

  /**
   * Get the layout ID of the ad root layout.
   *
   * @return If it is initialized by the layout ID, return the layout ID. Otherwise, return -1.
   */
  public int getAdRootLayoutId() {
    return adRootLayoutId;
  }

  @Nullable
  public View getAdRootView() {
    return adRootView;
  }

  @Nullable
  public TextView getAdvertiserView() {
    return advertiserView;
  }

  @Nullable
  public TextView getBodyView() {
    return bodyView;
  }

  @Nullable
  public View getCallToActionView() {
    return callToActionView;
  }

  @NonNull
  public List<View> getClickableViews() {
    return clickableViews;
  }

  @Nullable
  public ImageView getIconView() {
    return iconView;
  }

  @Nullable
  public ImageView getMainImageView() {
    return mainImageView;
  }

  @Nullable
  public ViewGroup getMediaLayoutView() {
    return mediaLayoutView;
  }

  @Nullable
  public View getStarRatingView() {
    return starRatingView;
  }

  @Nullable
  public TextView getTitleView() {
    return titleView;
  }

  public void setAdvertiserView(@Nullable TextView view) {
    advertiserView = view;
    if (view != null) clickableViews.add(view);
  }

  public void setBodyView(@Nullable TextView view) {
    bodyView = view;
    if (view != null) clickableViews.add(view);
  }

  public void setCallToActionView(@Nullable View view) {
    callToActionView = view;
    if (view != null) clickableViews.add(view);
  }

  public void setIconView(@Nullable ImageView view) {
    iconView = view;
    if (view != null) clickableViews.add(view);
  }

  public void setMainImageView(@Nullable ImageView view) {
    mainImageView = view;
    if (view != null) clickableViews.add(view);
  }

  public void setMediaLayoutView(@Nullable ViewGroup view) {
    mediaLayoutView = view;
    if (view != null) {
      for (int i = 0; i < view.getChildCount(); i++) {
        clickableViews.add(view.getChildAt(i));
      }
    }
  }

  public void setStarRatingView(@Nullable View view) {
    starRatingView = view;
    if (view != null) clickableViews.add(view);
  }

  public void setTitleView(@Nullable TextView view) {
    titleView = view;
    if (view != null) clickableViews.add(view);
  }
}
