package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentalix.beetsshort.R;
import me.grantland.widget.AutofitTextView;

/**
 * Binds a ConstraintLayout-rooted row made of an autofit button, two image views, a plain View and
 * two text views, all required. bind looks up the children in a fixed order, stops at the first
 * missing one and throws a NullPointerException with its resource name. On success the root is
 * passed twice, as root and as container, so those two fields share one view.
 */
public final class TaskRewardBinding implements ViewBindingSupport.Binding {
    private final ConstraintLayout root;

    public final AutofitTextView button;

    public final ConstraintLayout container;

    public final ImageView coinIcon;

    public final ImageView logo;

    public final View bottomLine;

    public final TextView coins;

    public final TextView taskName;

    private TaskRewardBinding(
            ConstraintLayout root,
            AutofitTextView button,
            ConstraintLayout container,
            ImageView coinIcon,
            ImageView logo,
            View bottomLine,
            TextView coins,
            TextView taskName) {
        this.root = root;
        this.button = button;
        this.container = container;
        this.coinIcon = coinIcon;
        this.logo = logo;
        this.bottomLine = bottomLine;
        this.coins = coins;
        this.taskName = taskName;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static TaskRewardBinding bind(View rootView) {
        int id;
        missingId:
        {
            // The button is looked up before the root is cast, so a missing button is reported
            // even when the root is of the wrong type.
            id = R.id.btnRight;
            AutofitTextView button = (AutofitTextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            // From here on, a root that is not a ConstraintLayout throws ClassCastException before
            // the remaining ids are checked.
            ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.ivCoins;
            ImageView coinIcon = (ImageView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (coinIcon == null) {
                break missingId;
            }

            id = R.id.ivTaskLogo;
            ImageView logo = (ImageView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.lineBottom;
            // Kept as a plain View, so no cast can fail for this child; only its absence matters.
            View bottomLine = ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (bottomLine == null) {
                break missingId;
            }

            id = R.id.tvCoins;
            TextView coins = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (coins == null) {
                break missingId;
            }

            id = R.id.tvTaskName;
            TextView taskName = (TextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (taskName == null) {
                break missingId;
            }

            // The arguments follow the constructor's order, and the second root reference fills
            // the container parameter.
            return new TaskRewardBinding(root,
                    button,
                    root,
                    coinIcon,
                    logo,
                    bottomLine,
                    coins,
                    taskName);
        }
        // The lookup order is btnRight, ivCoins, ivTaskLogo, lineBottom, tvCoins, tvTaskName, so
        // if both tvCoins and tvTaskName are absent, only tvCoins is named.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
