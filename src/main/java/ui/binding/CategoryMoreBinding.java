/*
 * Wraps an inflated layout whose root is a ConstraintLayout and exposes three required child views
 * as final fields. The static bind looks up each child by id in a fixed order. The first child it
 * cannot find stops the lookup and raises a NullPointerException that names that id, and the
 * private constructor runs only when all three children are found.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;

public final class CategoryMoreBinding implements ViewBindingSupport.Binding {
    private final ConstraintLayout root;

    public final TextView category;

    public final View flagOther;

    public final TextView more;

    private CategoryMoreBinding(
            ConstraintLayout root,
            TextView category,
            TextView more,
            View flagOther) {
        this.root = root;
        this.category = category;
        this.more = more;
        this.flagOther = flagOther;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static CategoryMoreBinding bind(View rootView) {
        // Holds the id being looked up, declared outside the labeled block so that after a break
        // it still names the child that was not found.
        int id;
        missingId:
        {
            id = R.id.tvCategory;
            TextView category = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (category == null) {
                break missingId;
            }

            id = R.id.tvMore;
            TextView more = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (more == null) {
                break missingId;
            }

            id = R.id.viewFlagOther;
            View flagOther = ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (flagOther == null) {
                break missingId;
            }

            // The root is cast only after every child is found, so a root of another type gives a
            // ClassCastException only when no child is missing.
            return new CategoryMoreBinding((ConstraintLayout) rootView,
                    category,
                    more,
                    flagOther);
        }
        // For example, if tvCategory is found but tvMore is not, id still equals R.id.tvMore here,
        // so the message carries tvMore's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
