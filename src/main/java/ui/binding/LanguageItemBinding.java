/*
 * Binds a RelativeLayout-rooted item with a required image view and a required text view. bind
 * casts the root first, then looks up each child in order and throws a NullPointerException naming
 * the first missing id. The root is also stored as container, so both fields refer to the same
 * view.
 */
package ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.fentalix.beetsshort.R;

public final class LanguageItemBinding implements ViewBindingSupport.Binding {
    private final RelativeLayout root;

    /**
     * Set from the same reference as root in bind, so reading either field gives one view.
     */
    public final RelativeLayout container;

    public final AppCompatImageView select;

    public final TextView language;

    private LanguageItemBinding(
            RelativeLayout root,
            RelativeLayout container,
            AppCompatImageView select,
            TextView language) {
        this.root = root;
        this.container = container;
        this.select = select;
        this.language = language;
    }

    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    public static LanguageItemBinding bind(View rootView) {
        int id;
        missingId:
        {
            // The cast runs before any lookup, so a root that is not a RelativeLayout fails with
            // ClassCastException even when children are also missing.
            RelativeLayout root = (RelativeLayout) rootView;
            id = R.id.ivSelect;
            AppCompatImageView select = (AppCompatImageView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (select == null) {
                break missingId;
            }

            id = R.id.tvLanguage;
            TextView language = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (language == null) {
                break missingId;
            }

            // The root reference fills both the root and the container parameters.
            return new LanguageItemBinding(root,
                    root,
                    select,
                    language);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
