package com.fentalix.beetsshort.ui.video

/** The detail player under the name ShortPlayCategoryDialog checks for. */
typealias VideoJOWODetailActivity = VideoDetailActivity
