/*
 * Binds a ConstraintLayout-rooted layout that holds a RecyclerView and a text view, both required.
 * bind looks them up in order, list first, and either returns a new instance or throws a
 * NullPointerException with the resource name of the first child it could not find.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.beetsshort.R;

public final class CategoryRecyclerBinding implements ViewBindingSupport.Binding {
    private final ConstraintLayout root;

    public final RecyclerView list;

    public final TextView category;

    private CategoryRecyclerBinding(
            ConstraintLayout root,
            RecyclerView list,
            TextView category) {
        this.root = root;
        this.list = list;
        this.category = category;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static CategoryRecyclerBinding bind(View rootView) {
        int id;
        missingId:
        {
            // The lookup order decides which id is reported when both children are absent; here
            // the list's id wins.
            id = R.id.rv_list;
            RecyclerView list = (RecyclerView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.tvCategory;
            TextView category = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (category == null) {
                break missingId;
            }

            return new CategoryRecyclerBinding((ConstraintLayout) rootView,
                    list,
                    category);
        }
        // Reached only through a break, when id still holds the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
