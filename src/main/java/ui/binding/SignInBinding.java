/*
 * Holds typed references to the check-in layout's views: a SwipeRefreshLayout root plus text
 * views, frame layouts, a linear layout and two lists. bind looks up eleven children by id in a
 * fixed order, takes the root itself as the swipeRefresh field, and builds the binding through the
 * private constructor. The first child that is not found aborts the call with a
 * NullPointerException naming its id. Because root and swipeRefresh are the same object, either
 * field reaches the same view.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fentalix.beetsshort.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for a swipe-to-refresh check-in layout.
 */
public final class SignInBinding implements ViewBinding {
  /**
   * Same instance as swipeRefresh; both come from the single cast in bind.
   */
  @NonNull
  private final SwipeRefreshLayout root;

  @NonNull
  public final TextView alreadyCheckIn;

  @NonNull
  public final FrameLayout btnCheckIn;

  @NonNull
  public final FrameLayout flCheckIn;

  @NonNull
  public final LinearLayout layoutSign;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final RecyclerView recyclerSign;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvCheckIn;

  @NonNull
  public final TextView tvCoins;

  @NonNull
  public final TextView tvCoins1;

  @NonNull
  public final TextView tvSignedDays;

  @NonNull
  public final TextView tvTitle;

  private SignInBinding(@NonNull SwipeRefreshLayout root, @NonNull TextView alreadyCheckIn,
      @NonNull FrameLayout btnCheckIn, @NonNull FrameLayout flCheckIn,
      @NonNull LinearLayout layoutSign, @NonNull RecyclerView recycler,
      @NonNull RecyclerView recyclerSign, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvCheckIn, @NonNull TextView tvCoins, @NonNull TextView tvCoins1,
      @NonNull TextView tvSignedDays, @NonNull TextView tvTitle) {
    this.root = root;
    this.alreadyCheckIn = alreadyCheckIn;
    this.btnCheckIn = btnCheckIn;
    this.flCheckIn = flCheckIn;
    this.layoutSign = layoutSign;
    this.recycler = recycler;
    this.recyclerSign = recyclerSign;
    this.swipeRefresh = swipeRefresh;
    this.tvCheckIn = tvCheckIn;
    this.tvCoins = tvCoins;
    this.tvCoins1 = tvCoins1;
    this.tvSignedDays = tvSignedDays;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return root;
  }

  @NonNull
  public static SignInBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so after a break it still holds the id that failed.
    // For example, if tvCoins is absent, the seven lookups before it succeed and the break leaves
    // id at R.id.tvCoins. The message then names that resource, and tvCoins1 onward are never
    // searched.
    int id;
    missingId: {
      id = R.id.AlreadyCheckIn;
      TextView alreadyCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (alreadyCheckIn == null) {
        break missingId;
      }

      id = R.id.btnCheckIn;
      FrameLayout btnCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckIn == null) {
        break missingId;
      }

      id = R.id.flCheckIn;
      FrameLayout flCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (flCheckIn == null) {
        break missingId;
      }

      id = R.id.layoutSign;
      LinearLayout layoutSign = ViewBindings.findChildViewById(rootView, id);
      if (layoutSign == null) {
        break missingId;
      }

      id = R.id.recycler;
      // recycler and recyclerSign are separate ids, and both must be present.
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.recyclerSign;
      RecyclerView recyclerSign = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSign == null) {
        break missingId;
      }

      // The root is cast here, between the list lookups and the text lookups. A root that is not a
      // SwipeRefreshLayout therefore throws ClassCastException only after the first six children
      // were found, and a missing one among those six is reported first.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tvCheckIn;
      TextView tvCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckIn == null) {
        break missingId;
      }

      id = R.id.tvCoins;
      TextView tvCoins = ViewBindings.findChildViewById(rootView, id);
      if (tvCoins == null) {
        break missingId;
      }

      id = R.id.tvCoins1;
      TextView tvCoins1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCoins1 == null) {
        break missingId;
      }

      id = R.id.tvSignedDays;
      TextView tvSignedDays = ViewBindings.findChildViewById(rootView, id);
      if (tvSignedDays == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // swipeRefresh is passed twice, once as the root and once as the public field.
      return new SignInBinding(swipeRefresh, alreadyCheckIn, btnCheckIn,
          flCheckIn, layoutSign, recycler, recyclerSign, swipeRefresh, tvCheckIn, tvCoins, tvCoins1,
          tvSignedDays, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
