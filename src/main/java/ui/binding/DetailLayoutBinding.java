/*
 * Binds the detail page layout by looking up four required child views by ID under a LinearLayout
 * root and exposing them as public fields. The constructor is private, so bind is the only way to
 * get an instance. It checks each view in turn and throws NullPointerException naming the missing
 * resource at the first one that is absent. getRoot returns the root view that was passed to bind.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.fentalix.beetsshort.R;

/**
 * ViewBinding for the detail page layout.
 */
public final class DetailLayoutBinding implements ViewBinding {
  /** Rootview */
  private final LinearLayout rootLayout;

  public final ImageView closeIcon;

  public final FrameLayout bottomContainer;

  public final TextView pageTitle;

  public final ViewPager2 viewPager;

  private DetailLayoutBinding(LinearLayout rootLayout, ImageView closeIcon,
      FrameLayout bottomContainer, TextView pageTitle, ViewPager2 viewPager) {
    this.rootLayout = rootLayout;
    this.closeIcon = closeIcon;
    this.bottomContainer = bottomContainer;
    this.pageTitle = pageTitle;
    this.viewPager = viewPager;
  }

  @Override
  public LinearLayout getRoot() {
    return rootLayout;
  }

  public static DetailLayoutBinding bind(View rootView) {
    // The single id variable is reused for each lookup so the error message can resolve the
    // resource name of whichever view is missing.
    int id = R.id.iv_detail_close;
    ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
    if (closeIcon == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
              rootView.getResources().getResourceName(id)));
    }

    id = R.id.layout_detail_bottom_container;
    FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
    if (bottomContainer == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
              rootView.getResources().getResourceName(id)));
    }

    id = R.id.tv_detail_page_title;
    TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
    if (pageTitle == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
              rootView.getResources().getResourceName(id)));
    }

    id = R.id.view_pager;
    ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
    if (viewPager == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
              rootView.getResources().getResourceName(id)));
    }

    // The cast assumes rootView is a LinearLayout; any other root type fails here with
    // ClassCastException, after all four children were already found.
    return new DetailLayoutBinding((LinearLayout) rootView, closeIcon, bottomContainer, pageTitle,
        viewPager);
  }
}
