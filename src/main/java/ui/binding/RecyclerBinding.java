/*
 * Binds a layout whose root view is the RecyclerView itself, so root and recycler refer to the
 * same object and no child lookup is needed.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

/**
 * Binding for a layout whose root is a single list.
 */
public final class RecyclerBinding implements ViewBinding {
  @NonNull
  private final RecyclerView root;

  @NonNull
  public final RecyclerView recycler;

  private RecyclerBinding(@NonNull RecyclerView root, @NonNull RecyclerView recycler) {
    this.root = root;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return root;
  }

  @NonNull
  public static RecyclerBinding bind(@NonNull View rootView) {
    // The explicit check gives a NullPointerException with a named message even though the
    // parameter is marked @NonNull. A root that is not a RecyclerView instead fails the cast below
    // with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView recycler = (RecyclerView) rootView;

    return new RecyclerBinding((RecyclerView) rootView, recycler);
  }
}
