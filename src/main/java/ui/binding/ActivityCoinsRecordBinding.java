/*
 * Holds typed references to the coins-record screen's back icon, paging refresh layout, list and
 * title, so callers skip repeated lookups. Either inflate the layout, which hands the new view to
 * bind, or call bind on a view that is already inflated. bind resolves each child by id in a fixed
 * order and builds the holder only when all four are found.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drake.brv.PageRefreshLayout;
import com.fentalix.beetsshort.R;

public final class ActivityCoinsRecordBinding implements ViewBindingSupport.ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final PageRefreshLayout pageRefresh;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleText;

  private ActivityCoinsRecordBinding(@NonNull ConstraintLayout root,
      @NonNull ImageView backIcon, @NonNull PageRefreshLayout pageRefresh,
      @NonNull RecyclerView recyclerView, @NonNull TextView titleText) {
    this.root = root;
    this.backIcon = backIcon;
    this.pageRefresh = pageRefresh;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityCoinsRecordBinding bind(@NonNull View rootView) {
    // A view that is not found breaks out with its id for the error below.
    int id;
    // Each step sets id before its null check, so a break leaves id holding the first missing
    // view's id. For example, if ivBack is found but page is not, the error names page and the
    // later ids are never tried.
    missingId: {
      id = R.id.ivBack;
      ImageView backIcon = (ImageView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.page;
      PageRefreshLayout pageRefresh = (PageRefreshLayout) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (pageRefresh == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recyclerView = (RecyclerView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = (TextView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the given view is not a ConstraintLayout.
      return new ActivityCoinsRecordBinding((ConstraintLayout) rootView, backIcon, pageRefresh,
          recyclerView, titleText);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the error names the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ActivityCoinsRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build the root's layout params from the XML root tag.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoinsRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout root rather than the parent. Attaching is
    // then done by hand, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_coins_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
