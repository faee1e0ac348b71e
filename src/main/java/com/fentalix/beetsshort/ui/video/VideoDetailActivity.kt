package com.fentalix.beetsshort.ui.video

/** The detail player under the name its callers open. */
typealias VideoDetailActivity = VideoJOWODetailActivity
