/*
 * Binds a ConstraintLayout-rooted video cover item made of one image view and three text views,
 * all required. bind casts the root first, then finds the children in order. The first child it
 * cannot find ends the search with a NullPointerException naming its resource. The root is handed
 * to the constructor twice, so root and container point to the same view.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;

public final class VideoCoverBinding implements ViewBindingSupport.Binding {
    private final ConstraintLayout root;

    public final ConstraintLayout container;

    public final ImageView image;

    public final TextView maxCount;

    public final TextView description;

    public final TextView name;

    private VideoCoverBinding(
            ConstraintLayout root,
            ConstraintLayout container,
            ImageView image,
            TextView maxCount,
            TextView description,
            TextView name) {
        this.root = root;
        this.container = container;
        this.image = image;
        this.maxCount = maxCount;
        this.description = description;
        this.name = name;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static VideoCoverBinding bind(View rootView) {
        int id;
        missingId:
        {
            // Done before any lookup, so a wrong root type is found first and no child id is
            // checked.
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.ivVideoImage;
            ImageView image = (ImageView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.tvMaxCountEp;
            TextView maxCount = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (maxCount == null) {
                break missingId;
            }

            id = R.id.tvVideoDes;
            TextView description = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.tvVideoName;
            TextView name = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // The second argument fills container with the same root reference.
            return new VideoCoverBinding(root,
                    root,
                    image,
                    maxCount,
                    description,
                    name);
        }
        // For example, with ivVideoImage and tvMaxCountEp present but tvVideoDes missing, id still
        // holds R.id.tvVideoDes, and tvVideoName is never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
