/*
 * Binds a ConstraintLayout-rooted video item holding an image, a nested RecyclerView and three
 * text views, all required. bind casts the root first, then searches for the children in a fixed
 * order, throwing a NullPointerException with the resource name of the first one missing. On
 * success the root fills both root and container, so those two fields name one view.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.beetsshort.R;

public final class VideoRecyclerBinding implements ViewBindingSupport.Binding {
    private final ConstraintLayout root;

    public final ConstraintLayout container;

    public final ImageView image;

    public final RecyclerView categoryList;

    public final TextView description;

    public final TextView name;

    public final TextView play;

    private VideoRecyclerBinding(
            ConstraintLayout root,
            ConstraintLayout container,
            ImageView image,
            RecyclerView categoryList,
            TextView description,
            TextView name,
            TextView play) {
        this.root = root;
        this.container = container;
        this.image = image;
        this.categoryList = categoryList;
        this.description = description;
        this.name = name;
        this.play = play;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static VideoRecyclerBinding bind(View rootView) {
        int id;
        missingId:
        {
            // Cast before any lookup, so a wrong root type surfaces as ClassCastException ahead of
            // any missing child.
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.ivVideoImage;
            ImageView image = (ImageView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.recyclerCategory;
            // Cast to RecyclerView, so a child with this id but of another type throws
            // ClassCastException instead of the missing-view error.
            RecyclerView categoryList = (RecyclerView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (categoryList == null) {
                break missingId;
            }

            id = R.id.tvDes;
            TextView description = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView name = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.tv_play;
            TextView play = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (play == null) {
                break missingId;
            }

            // The arguments must match the constructor's order: root twice, then image, list,
            // description, name and play.
            return new VideoRecyclerBinding(root,
                    root,
                    image,
                    categoryList,
                    description,
                    name,
                    play);
        }
        // With the image and list found but tvDes missing, id is R.id.tvDes here, and tvName and
        // tv_play are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
