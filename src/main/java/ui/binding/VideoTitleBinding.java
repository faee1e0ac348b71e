/*
 * Binds a ConstraintLayout-rooted row with an AppCompat image view and two AppCompat text views,
 * all required. bind casts the root, finds the children in order, and either returns an instance
 * whose container is the root itself or throws a NullPointerException naming the first missing id.
 */
package ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;

public final class VideoTitleBinding implements ViewBindingSupport.Binding {
    private final ConstraintLayout root;

    public final ConstraintLayout container;

    public final AppCompatImageView cover;

    public final AppCompatTextView episodes;

    public final AppCompatTextView title;

    private VideoTitleBinding(
            ConstraintLayout root,
            ConstraintLayout container,
            AppCompatImageView cover,
            AppCompatTextView episodes,
            AppCompatTextView title) {
        this.root = root;
        this.container = container;
        this.cover = cover;
        this.episodes = episodes;
        this.title = title;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static VideoTitleBinding bind(View rootView) {
        int id;
        missingId:
        {
            // The root cast comes first, so a root of another type fails before any child lookup.
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.iv_video_cover;
            // Cast to AppCompatImageView, so a plain ImageView with this id fails with
            // ClassCastException rather than being reported as missing.
            AppCompatImageView cover = (AppCompatImageView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }

            id = R.id.tv_video_episodes;
            AppCompatTextView episodes = (AppCompatTextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (episodes == null) {
                break missingId;
            }

            id = R.id.tv_video_title;
            AppCompatTextView title = (AppCompatTextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is passed for both root and container.
            return new VideoTitleBinding(root,
                    root,
                    cover,
                    episodes,
                    title);
        }
        // If the cover and episodes views are present but the title is not, id still equals
        // R.id.tv_video_title when the message is built.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
