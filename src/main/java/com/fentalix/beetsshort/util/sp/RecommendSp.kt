package com.fentalix.beetsshort.util.sp

/** When the home hot-recommend popup was last shown; RecommendDialogActivity stores it on each show. */
object RecommendSp {
    fun getShowTime(): Long = PushSpManager.dramaRecommendHotLastShowTime
}
