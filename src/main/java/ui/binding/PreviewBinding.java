/*
 * Binds a ConstraintLayout-rooted layout made of an image view and a description text view, both
 * required. bind casts the root up front, finds the children in order, and returns an instance
 * whose container field is the root itself. The first child it cannot find ends the lookup with a
 * NullPointerException that names its resource.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;

public final class PreviewBinding implements ViewBindingSupport.Binding {
    private final ConstraintLayout root;

    public final ConstraintLayout container;

    public final ImageView preview;

    public final TextView description;

    private PreviewBinding(
            ConstraintLayout root,
            ConstraintLayout container,
            ImageView preview,
            TextView description) {
        this.root = root;
        this.container = container;
        this.preview = preview;
        this.description = description;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static PreviewBinding bind(View rootView) {
        int id;
        missingId:
        {
            // Cast before the lookups, so a root of any other type throws ClassCastException here
            // and no child id is checked.
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.ivPreview;
            ImageView preview = (ImageView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (preview == null) {
                break missingId;
            }

            id = R.id.tvDes;
            TextView description = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            return new PreviewBinding(root,
                    root,
                    preview,
                    description);
        }
        // If the image view is missing, id is still R.id.ivPreview here and tvDes is never
        // searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
