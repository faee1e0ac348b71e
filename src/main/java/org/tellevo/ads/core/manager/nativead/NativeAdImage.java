/*
 * Holds a native ad image as a Drawable, a Uri or both, each of which may be null, and describes
 * it for logging.
 */
package org.tellevo.ads.core.manager.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NativeAdImage {
  private Drawable drawable;

  private Uri uri;

  /**
   * A bare null literal matches both single-argument constructors and will not compile without a
   * cast.
   */
  public NativeAdImage(@Nullable Drawable drawable) {
    this.drawable = drawable;
  }

  public NativeAdImage(@Nullable Uri uri) {
    this.uri = uri;
  }

  /**
   * Constructs a NativeAdImage.
   *
   * @param drawable The image drawable, may be null.
   * @param uri      The image uri, may be null.
   */
  public NativeAdImage(@Nullable Drawable drawable, @Nullable Uri uri) {
    this.drawable = drawable;
    this.uri = uri;
  }

  @Nullable
  public Drawable getDrawable() {
    return drawable;
  }

  @Nullable
  public Uri getUri() {
    return uri;
  }

  @NonNull
  @Override
  public String toString() {
    // The drawable wins when both are set, giving for example "NativeAdImage.Drawable(width=120,
    // height=120)"; when neither is set the output is "NativeAdImage.Uri(uri=null)".
    if (drawable != null) {
      return "NativeAdImage.Drawable(width=" + drawable.getIntrinsicWidth() + ", height=" + drawable.getIntrinsicHeight() + ")";
    } else {
      return "NativeAdImage.Uri(uri=" + uri + ")";
    }
  }
}
