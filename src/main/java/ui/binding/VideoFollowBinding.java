/*
 * Binds a ConstraintLayout-rooted item with six required children: two image views, a LinearLayout
 * and three text views. bind casts the root before any lookup, then finds the children in a fixed
 * order. It returns a new instance, or throws a NullPointerException naming the first id that was
 * not found. The root is also passed as container, so both fields hold the same view, and the ids
 * and fields match VideoFollowCardBinding.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;

public final class VideoFollowBinding implements ViewBindingSupport.Binding {
    private final ConstraintLayout root;

    public final ConstraintLayout container;

    public final AppCompatImageView follow;

    public final ImageView cover;

    public final LinearLayout bottomPlay;

    public final TextView epCurrent;

    public final TextView episodes;

    public final TextView name;

    private VideoFollowBinding(
            ConstraintLayout root,
            ConstraintLayout container,
            AppCompatImageView follow,
            ImageView cover,
            LinearLayout bottomPlay,
            TextView epCurrent,
            TextView episodes,
            TextView name) {
        this.root = root;
        this.container = container;
        this.follow = follow;
        this.cover = cover;
        this.bottomPlay = bottomPlay;
        this.epCurrent = epCurrent;
        this.episodes = episodes;
        this.name = name;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static VideoFollowBinding bind(View rootView) {
        int id;
        missingId:
        {
            // Cast first, so a root of another type throws ClassCastException before any child is
            // checked.
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.ivFollow;
            // The cast to AppCompatImageView means a plain ImageView with this id would throw
            // ClassCastException instead of the missing-view error.
            AppCompatImageView follow = (AppCompatImageView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (follow == null) {
                break missingId;
            }

            id = R.id.ivVideoCover;
            ImageView cover = (ImageView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }

            id = R.id.llBottomPlay;
            LinearLayout bottomPlay = (LinearLayout) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (bottomPlay == null) {
                break missingId;
            }

            id = R.id.tvEpCurrent;
            TextView epCurrent = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (epCurrent == null) {
                break missingId;
            }

            id = R.id.tvEpisodes;
            TextView episodes = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (episodes == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView name = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // The root reference fills both the root and the container parameters, ahead of the
            // six children in constructor order.
            return new VideoFollowBinding(root,
                    root,
                    follow,
                    cover,
                    bottomPlay,
                    epCurrent,
                    episodes,
                    name);
        }
        // The lookup order is ivFollow, ivVideoCover, llBottomPlay, tvEpCurrent, tvEpisodes,
        // tvName, so a layout missing both tvEpisodes and tvName reports only tvEpisodes.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
