/*
 * Wraps a layout whose root is itself a single AppCompatTextView, with no child lookups. The root
 * and textView fields are the same object.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public final class TextOnlyBinding implements ViewBindingSupport.ViewBinding {
  @NonNull
  private final AppCompatTextView root;

  @NonNull
  public final AppCompatTextView textView;

  private TextOnlyBinding(@NonNull AppCompatTextView root, @NonNull AppCompatTextView textView) {
    this.root = root;
    this.textView = textView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return root;
  }

  @NonNull
  public static TextOnlyBinding bind(@NonNull View rootView) {
    // This makes a null argument fail with a named exception before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The only failure after the null check is ClassCastException, when the view is not an
    // AppCompatTextView.
    AppCompatTextView textView = (AppCompatTextView) rootView;
    return new TextOnlyBinding((AppCompatTextView) rootView, textView);
  }
}
