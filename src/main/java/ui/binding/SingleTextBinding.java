/*
 * Wraps a layout that is a single TextView, exposing it both as the root and as text, with no
 * child lookup.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

public final class SingleTextBinding implements ViewBindingSupport.Binding {
    private final TextView root;

    public final TextView text;

    private SingleTextBinding(
            TextView root,
            TextView text) {
        this.root = root;
        this.text = text;
    }

    @Override
    public TextView getRoot() {
        return root;
    }

    public static SingleTextBinding bind(View rootView) {
        // Casting null succeeds in Java, so without this check bind would return a binding whose
        // fields are null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        TextView text = (TextView) rootView;
        return new SingleTextBinding((TextView) rootView,
                text);
    }
}
