/*
 * A page of the detail list: view type 1 is an episode (EpisodeCell), 2 an ad (AdCell).
 */
package com.bytedance.sdk.shortplay.detail.adapter;

public interface ListCell {
    int getViewType();
}
