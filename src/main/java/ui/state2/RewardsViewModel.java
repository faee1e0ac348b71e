package ui.state2;

import androidx.lifecycle.zzaa_2;

import drama.video.ListViewModel;

/**
 * Extends ListViewModel, so it also holds the refresh and load-more holders.
 */
public final class RewardsViewModel extends ListViewModel {
    private final zzaa_2 progress = new zzaa_2();
    public final zzaa_2 getProgress() { return this.progress; }
    public final void resetProgress() { }

    /**
     * Count and flag start at 0 and false; progress, error and result start without an initial
     * value.
     */
    private final zzaa_2 rewardCount = new zzaa_2(0);
    public final zzaa_2 getRewardCount() { return this.rewardCount; }
    private final zzaa_2 isRewarded = new zzaa_2(false);
    public final zzaa_2 getRewarded() { return this.isRewarded; }
    public final void resetRewarded() { }

    private final zzaa_2 error = new zzaa_2();
    public final zzaa_2 getError() { return this.error; }
    public final void clearError() { }

    private final zzaa_2 result = new zzaa_2();
    public final zzaa_2 getResult() { return this.result; }


}
