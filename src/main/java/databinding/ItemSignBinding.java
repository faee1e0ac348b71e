/*
 * Ties the three text views of a sign-in row to typed fields: bind looks each one up under the
 * given root and wraps them with that root, and it fails on the first view it cannot find.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fentalix.beetsshort.R;

/**
 * Binding for {@code item_sign.xml} as the rewards sign-in list reads it: the day, the coins and the
 * task line.
 */
public final class ItemSignBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCoins;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvTask;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of these fields is null.
   */
  private ItemSignBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCoins,
      @NonNull TextView tvDay, @NonNull TextView tvTask) {
    this.rootView = rootView;
    this.tvCoins = tvCoins;
    this.tvDay = tvDay;
    this.tvTask = tvTask;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSignBinding bind(@NonNull View rootView) {
    int id;
    // The id variable holds the last id tried, so breaking out of this block lets the code below
    // name the view that was missing. Lookups run tvCoins, tvDay, then tvTask, so if both tvDay
    // and tvTask are absent the message names tvDay.
    missingId: {
      id = R.id.tvCoins;
      TextView tvCoins = ViewBindings.findChildViewById(rootView, id);
      if (tvCoins == null) {
        break missingId;
      }

      id = R.id.tvDay;
      TextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.id.tvTask;
      TextView tvTask = ViewBindings.findChildViewById(rootView, id);
      if (tvTask == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new ItemSignBinding((LinearLayout) rootView, tvCoins, tvDay, tvTask);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
