/*
 * Runs when a feed request for the episodes from startIndex to startIndex + count - 1 fails. If
 * the episode now showing lies in that range and the current holder is a detail page, that page
 * shows its error view. The fragment's onPlayFailed then decides whether to stop there or to show
 * a toast.
 */
package com.bytedance.sdk.shortplay.detail;

import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.detail.adapter.DetailViewHolder;
import com.pssdk.publish_module.R;

final class FeedLoadFailTask  extends AsyncRunner.NamedRunnable {

    final DetailFragment fragment;

    final int startIndex;
    final int count;
    final PSSDK.ErrorInfo errorInfo;

    FeedLoadFailTask(DetailFragment fragment, String s, int startIndex, int count, PSSDK.ErrorInfo errorInfo) {
        super(s);

        this.fragment = fragment;
        this.startIndex = startIndex;
        this.count = count;
        this.errorInfo = errorInfo;
    }

    @Override
    public final void run() {
        if (fragment.isActivityInvalid()) {
            return;
        }
        final EpisodeItem currEpisode = fragment.adapter.getCurrentEpisodeInfo();
        // For example, startIndex 10 and count 5 cover indices 10 to 14, so a current index of 14
        // shows the error view and 15 does not.
        if (currEpisode != null && // 当前播放的信息存在
                currEpisode.episodeData.index >= startIndex && // 当前播放的index在请求的范围内
                currEpisode.episodeData.index < startIndex + count &&
                fragment.adapter.currentHolder instanceof DetailViewHolder // 当前页面是详情页ViewHolder
        ) {
            DetailViewHolder detailViewHolder = (DetailViewHolder) fragment.adapter.currentHolder;
            detailViewHolder.showErrorView();
        }

        boolean cancelToast = fragment.onPlayFailed(errorInfo);
        Logger.log("cancelToast is ", cancelToast, ", ", this);
        if (cancelToast) {
            return;
        }
        String error;
        // Only a country-not-supported error that carries its own message shows that message;
        // every other case shows the load-fail text followed by the error code.
        if (errorInfo.code == PSSDK.ErrorInfo.ERROR_CODE_CURRENT_COUNTRY_NOT_SUPPORT && !TextUtils.isEmpty(errorInfo.msg)) {
            error = errorInfo.msg;
            Toast.makeText(fragment.getContext(), error, Toast.LENGTH_SHORT).show();
        } else {
            error = fragment.getString(R.string.pssdk_load_fail) + " " + errorInfo.code;
            Toast.makeText(fragment.getContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

}
