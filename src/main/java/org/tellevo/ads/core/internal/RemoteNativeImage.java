/*
 * Downloads a native ad image when the object is built and keeps it as a Drawable beside its Uri.
 * The constructor opens an HTTP connection with caching and redirect following off, reads the
 * whole body into memory, decodes it into a bitmap and wraps it. Any exception along that path
 * yields a 100x100 gray rectangle instead. A body that does not decode leaves the drawable null.
 */
package org.tellevo.ads.core.internal;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.tellevo.ads.common.log.AdsLog;

public class RemoteNativeImage extends RtbNativeAd.NativeAdImage {

  private static final String LOGTAG = "NativeAd";

  private final Uri uri;
  private final Drawable drawable;

  public RemoteNativeImage(final Uri uri) {
    this.uri = uri;
    AdsLog.iTag(LOGTAG, "Native image url: " + uri);
    // The fetch runs on the constructing thread, so the constructor blocks until the download
    // finishes or fails.
    this.drawable = fetchDrawable();
  }

  private Drawable fetchDrawable() {
    try {
      InputStream in = null;
      URL url = new URL(uri.toString());
      URLConnection conn = FirebasePerfUrlConnection.instrument(url.openConnection());
      // A non-HTTP URL fails this cast with a ClassCastException, which the catch below turns into
      // the placeholder.
      HttpURLConnection httpConn = (HttpURLConnection) conn;
      httpConn.setUseCaches(false);
      httpConn.setDoInput(true);
      httpConn.setInstanceFollowRedirects(false);
      httpConn.connect();

      in = httpConn.getInputStream();

      // If readAll hits an IOException it returns null, so toByteArray throws and the placeholder
      // is used.
      return toDrawable(decodeBitmap(readAll(in).toByteArray()));
    } catch (Exception e) {
      //创建一个默认的
      ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
      shapeDrawable.getPaint().setColor(Color.GRAY);
      shapeDrawable.setIntrinsicWidth(100);
      shapeDrawable.setIntrinsicHeight(100);
      return shapeDrawable;
    }
  }

  @Override
  public Drawable getDrawable() {
    return drawable;
  }

  @Override
  public Uri getUri() {
    return uri;
  }


  private Bitmap decodeBitmap(byte[] buffer) {
    Bitmap bitmap = null;

    if (buffer == null || buffer.length == 0) {
      return null;
    }

    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

    return bitmap;
  }

  private Drawable toDrawable(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }

    return new BitmapDrawable(Resources.getSystem(), bitmap);
  }

  private ByteArrayOutputStream readAll(InputStream inputStream) {
    if (inputStream == null) {
      return null;
    }

    try {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // Reads in chunks of 8192 bytes until read returns -1.
      byte[] buffer = new byte[512 * 16];

      int read;
      while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
        outputStream.write(buffer, 0, read);
      }

      return outputStream;
    } catch (IOException e) {
      return null;
    } finally {
      try {
        // Runs on success and on failure, so the stream is always closed here.
        inputStream.close();
      } catch (IOException ignored) {
      }
    }
  }

}
