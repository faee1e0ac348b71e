/*
 * Binds a LinearLayout-rooted item holding a nested LinearLayout, an image view, two autofit text
 * views and a plain View, all required. bind searches for them in a fixed order and either builds
 * the instance or throws a NullPointerException naming the first id it could not find.
 */
package ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.fentalix.beetsshort.R;
import me.grantland.widget.AutofitTextView;

public final class TaskSignBinding implements ViewBindingSupport.Binding {
    private final LinearLayout root;

    public final LinearLayout sign;

    public final AppCompatImageView status;

    public final AutofitTextView coins;

    public final AutofitTextView days;

    public final View divider;

    private TaskSignBinding(
            LinearLayout root,
            LinearLayout sign,
            AppCompatImageView status,
            AutofitTextView coins,
            AutofitTextView days,
            View divider) {
        this.root = root;
        this.sign = sign;
        this.status = status;
        this.coins = coins;
        this.days = days;
        this.divider = divider;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static TaskSignBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.itemSign;
            LinearLayout sign = (LinearLayout) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (sign == null) {
                break missingId;
            }

            id = R.id.ivStatus;
            AppCompatImageView status = (AppCompatImageView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.tvCoins;
            // Both counters are cast to AutofitTextView, so a view with one of these ids but of
            // another type throws ClassCastException rather than the missing-view error.
            AutofitTextView coins = (AutofitTextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (coins == null) {
                break missingId;
            }

            id = R.id.tv_days;
            AutofitTextView days = (AutofitTextView) ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (days == null) {
                break missingId;
            }

            id = R.id.viewDivider;
            View divider = ViewBindingSupport.ViewLookup.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The root is cast last, so missing children are reported before a wrong root type is
            // detected.
            return new TaskSignBinding((LinearLayout) rootView,
                    sign,
                    status,
                    coins,
                    days,
                    divider);
        }
        // With the order itemSign, ivStatus, tvCoins, tv_days, viewDivider, a layout lacking only
        // viewDivider passes four checks and fails here naming that last id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
