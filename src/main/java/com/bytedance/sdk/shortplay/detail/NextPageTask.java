/*
 * Moves the detail page's pager to the item after position without a scroll animation, unless the
 * fragment's activity is no longer valid.
 */
package com.bytedance.sdk.shortplay.detail;

final class NextPageTask implements Runnable {

    final DetailFragment fragment;
    final int position;

    NextPageTask(DetailFragment fragment, int position) {
        super();
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void run() {
        if (fragment.isActivityInvalid()) {
            return;
        }
        fragment.viewPager.setCurrentItem(position + 1, false);
    }

}
