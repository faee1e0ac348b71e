/*
 * Binds a ConstraintLayout-rooted layout with one required text view; with a single child, bind
 * checks it directly instead of using a labeled block.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;

public final class TitleBinding implements ViewBindingSupport.Binding {
    private final ConstraintLayout root;

    public final TextView title;

    private TitleBinding(
            ConstraintLayout root,
            TextView title) {
        this.root = root;
        this.title = title;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static TitleBinding bind(View rootView) {
        int id = R.id.tvTitle;
        TextView title = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
        if (title == null) {
            // The resource name, not the raw integer id, goes into the exception message.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root cast follows the lookup, so a missing title is reported before a wrong root
        // type.
        return new TitleBinding((ConstraintLayout) rootView,
                title);
    }
}
