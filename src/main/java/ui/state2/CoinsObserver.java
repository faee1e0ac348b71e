/*
 * Kotlin Function1 callback bound to one RewardsFragment: invoke hands its argument to zzv_2.zza,
 * then returns the fragment's static helper result, passing that fragment and null rather than the
 * argument.
 */
package ui.state2;

import androidx.appcompat.app.zzv_2;

import com.fentalix.beetsshort.ui.rewards.RewardsFragment;

import kotlin.jvm.functions.Function1;

public final class CoinsObserver implements Function1 {

    public final RewardsFragment fragment;

    public CoinsObserver(RewardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        RewardsFragment fragment = this.fragment;
        zzv_2.zza(obj);
        return RewardsFragment.observeBanner$lambda$35$lambda$34(fragment, null);
    }

}
