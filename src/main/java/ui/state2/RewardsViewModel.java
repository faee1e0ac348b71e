package ui.state2;

import androidx.lifecycle.MutableLiveData;

import drama.video.ListViewModel;

/**
 * Extends ListViewModel, so it also holds the refresh and load-more holders.
 */
public final class RewardsViewModel extends ListViewModel {
    private final MutableLiveData progress = new MutableLiveData();
    public final MutableLiveData getProgress() { return this.progress; }
    public final void resetProgress() { }

    /**
     * Count and flag start at 0 and false; progress, error and result start without an initial
     * value.
     */
    private final MutableLiveData rewardCount = new MutableLiveData(0);
    public final MutableLiveData getRewardCount() { return this.rewardCount; }
    private final MutableLiveData isRewarded = new MutableLiveData(false);
    public final MutableLiveData getRewarded() { return this.isRewarded; }
    public final void resetRewarded() { }

    private final MutableLiveData error = new MutableLiveData();
    public final MutableLiveData getError() { return this.error; }
    public final void clearError() { }

    private final MutableLiveData result = new MutableLiveData();
    public final MutableLiveData getResult() { return this.result; }


}
