/*
 * Binds the activity_setting layout, giving typed access to two RelativeLayouts, an ImageView, a
 * ToolbarView and a TextView under a ConstraintLayout root. The inflate overloads inflate the
 * layout and call bind, which searches the root's descendants for each id in order and either
 * builds the binding with all five views non-null or throws naming the first id that matched
 * nothing.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.widget.ToolbarView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class SettingBinding implements ViewBinding {
  private final ConstraintLayout root;

  /**
   * The view under this id must be a RelativeLayout: findChildViewById's generic result is
   * assigned without a type check in bind, so a different view type fails with ClassCastException
   * at that assignment.
   */
  public final RelativeLayout btnPrivacyPolicy;

  public final RelativeLayout btnTermsOfService;

  public final ImageView ivAuto;

  public final ToolbarView toolbar;

  public final TextView tvVersion;

  private SettingBinding(ConstraintLayout root, RelativeLayout btnPrivacyPolicy,
      RelativeLayout btnTermsOfService, ImageView ivAuto, ToolbarView toolbar, TextView tvVersion) {
    this.root = root;
    this.btnPrivacyPolicy = btnPrivacyPolicy;
    this.btnTermsOfService = btnTermsOfService;
    this.ivAuto = ivAuto;
    this.toolbar = toolbar;
    this.tvVersion = tvVersion;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static SettingBinding bind(View rootView) {
    // Each lookup records its id so the failing one can be reported.
    int id;
    // A break from any check skips the constructor call and leaves id at the failed lookup; for
    // example, it holds R.id.ivAuto when only that view is absent, and toolbar and tvVersion are
    // then not looked up.
    missingId: {
      id = R.id.btnPrivacyPolicy;
      RelativeLayout btnPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.btnTermsOfService;
      RelativeLayout btnTermsOfService = ViewBindings.findChildViewById(rootView, id);
      if (btnTermsOfService == null) {
        break missingId;
      }

      id = R.id.ivAuto;
      ImageView ivAuto = ViewBindings.findChildViewById(rootView, id);
      if (ivAuto == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ToolbarView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another type throws ClassCastException here, after
      // all five lookups.
      return new SettingBinding((ConstraintLayout) rootView, btnPrivacyPolicy, btnTermsOfService,
          ivAuto, toolbar, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SettingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false keeps inflate returning the layout root, not parent, so bind sees the right view;
    // parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
