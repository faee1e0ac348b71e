/*
 * Binds the activity_main layout, exposing the bannerAd FrameLayout, a Button, a NavHostView and a
 * ViewPager2 together with the ConstraintLayout root. The inflate overloads inflate the layout and
 * hand its root to bind, which looks each view up by id in declaration order and throws naming the
 * first id it cannot find, so every public field of a returned binding is non-null.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.widget.NavHostView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class MainBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final FrameLayout bannerAd;

  public final Button btnHaha;

  public final NavHostView tabHost;

  public final ViewPager2 viewPager;

  private MainBinding(ConstraintLayout root, FrameLayout bannerAd, Button btnHaha,
      NavHostView tabHost, ViewPager2 viewPager) {
    this.root = root;
    this.bannerAd = bannerAd;
    this.btnHaha = btnHaha;
    this.tabHost = tabHost;
    this.viewPager = viewPager;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static MainBinding bind(View rootView) {
    // Each lookup records its id so the failing one can be reported.
    int id;
    // Each null check breaks out of this block to the throw below, and id keeps the value of the
    // failed lookup. Example: a layout missing only tabHost reports R.id.tabHost, and viewPager is
    // never looked up.
    missingId: {
      id = R.id.bannerAd;
      FrameLayout bannerAd = ViewBindings.findChildViewById(rootView, id);
      if (bannerAd == null) {
        break missingId;
      }

      id = R.id.btnHaha;
      Button btnHaha = ViewBindings.findChildViewById(rootView, id);
      if (btnHaha == null) {
        break missingId;
      }

      id = R.id.tabHost;
      NavHostView tabHost = ViewBindings.findChildViewById(rootView, id);
      if (tabHost == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException, and
      // only after all four lookups have succeeded.
      return new MainBinding((ConstraintLayout) rootView, bannerAd, btnHaha, tabHost, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static MainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot true would return parent instead of the layout root that bind
    // needs, so false is passed and attaching happens through addView below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
