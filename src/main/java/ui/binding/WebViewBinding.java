/*
 * Binds a layout made of a ConstraintLayout root with a ProgressBar, a ToolbarView and a
 * FrameLayout container. inflate builds the layout from its resource, optionally adds it to a
 * parent, then hands it to bind. bind looks up the three children by id and throws a
 * NullPointerException on the first one that is absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;
import com.fentalix.beetsshort.widget.ToolbarView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for {@code activity_webview.xml}.
 */
public final class WebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final ToolbarView toolbar;

  @NonNull
  public final FrameLayout webContainer;

  private WebViewBinding(@NonNull ConstraintLayout root, @NonNull ProgressBar pbLoading,
      @NonNull ToolbarView toolbar, @NonNull FrameLayout webContainer) {
    this.root = root;
    this.pbLoading = pbLoading;
    this.toolbar = toolbar;
    this.webContainer = webContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a view with no parent and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root, which bind
    // requires, rather than parent.
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewBinding bind(@NonNull View rootView) {
    // The lookup order is pb_loading, toolbar, web_container. id always holds the one being tried,
    // so the message names the first absent view.
    int id;
    missingId: {
      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ToolbarView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web_container;
      FrameLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      return new WebViewBinding((ConstraintLayout) rootView, pbLoading, toolbar, webContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
