package shorts

/** MainActivity's Shorts tab: the feed of single episodes. */
typealias ShortsFragment = app.video.feed.VideoFeedFragment
