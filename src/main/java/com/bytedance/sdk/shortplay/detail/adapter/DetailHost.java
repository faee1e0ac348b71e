/*
 * What the detail page (DetailFragment) offers its holders and player controllers beside the page listener's
 * callbacks: its fragment and session, the page state, episode loading and unlocking, and report fields.
 */
package com.bytedance.sdk.shortplay.detail.adapter;

import com.bytedance.sdk.shortplay.api.PSSDK;
import com.bytedance.sdk.shortplay.api.ShortPlayFragment;
import com.bytedance.sdk.shortplay.detail.EpisodeItem;

import org.json.JSONObject;

public interface DetailHost extends PSSDK.ShortPlayDetailPageListener {
    ShortPlayFragment getFragment();

    String getSessionId();

    /** "1" for a single-episode page, "2" for the whole list. */
    String getScene();

    boolean isMuted();

    boolean isPageResumed();

    int getStartPlayTimeSeconds(EpisodeItem item);

    long getLastShownTime(EpisodeItem item);

    void loadAroundItem(EpisodeItem item);

    void restoreImmersive();

    void showUnlockAd(EpisodeItem item, PSSDK.ShortPlayBlockResultListener listener);

    void appendReportParams(JSONObject params);
}
