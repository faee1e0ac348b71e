/*
 * Shows a short toast from the app's string resources whenever the media store reports an
 * external-image change; register starts watching through the given context and unregister stops
 * it.
 */
package app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.MediaStore;

import com.fentalix.beetsshort.AppApplication;
import com.fentalix.beetsshort.R;

import com.blankj.utilcode.util.ToastUtils;

public class ScreenshotObserver extends ContentObserver {
   private final Context context;

   public ScreenshotObserver(Context context) {
      super(null);
      this.context = context;
   }

   // Any change to external images is treated as a screenshot.
   @Override
   public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      ToastUtils.showShort(AppApplication.instance.getString(R.string.disable_screenshots));
   }

   public void register() {
      // Passing true also reports changes to descendant URIs, such as a single image row.
      this.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
   }

   public void unregister() {
      this.context.getContentResolver().unregisterContentObserver(this);
   }
}
