package ui.binding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/**
 * The view-binding contract and the child lookups that the hand-written bindings of this package use;
 * both are androidx view binding's.
 */
public final class ViewBindingSupport {
  private ViewBindingSupport() {
  }

  public interface ViewBinding extends androidx.viewbinding.ViewBinding {
  }

  public interface Binding extends androidx.viewbinding.ViewBinding {
  }

  public static final class ViewLookup {
    private ViewLookup() {
    }

    public static View findChildViewById(View rootView, int id) {
      return ViewBindings.findChildViewById(rootView, id);
    }
  }

  public static final class ViewBinder {
    private ViewBinder() {
    }

    public static View findView(View rootView, int id) {
      return ViewBindings.findChildViewById(rootView, id);
    }
  }
}
