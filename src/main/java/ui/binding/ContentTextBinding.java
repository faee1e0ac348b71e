/*
 * Binds a FrameLayout whose single required child is the tv_content text view. There is no inflate
 * method, so callers must inflate the layout themselves and pass its root to bind.
 */
package ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fentalix.beetsshort.R;

public final class ContentTextBinding implements ViewBindingSupport.ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final TextView contentText;

  private ContentTextBinding(@NonNull FrameLayout root, @NonNull TextView contentText) {
    this.root = root;
    this.contentText = contentText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ContentTextBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, the block exits early only when tv_content is absent, and id then
    // names it in the error.
    missingId: {
      id = R.id.tv_content;
      TextView contentText = (TextView) ViewBindingSupport.ViewBinder.findView(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new ContentTextBinding((FrameLayout) rootView, contentText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
