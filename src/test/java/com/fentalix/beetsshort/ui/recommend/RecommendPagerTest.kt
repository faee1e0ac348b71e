/*
 * Checks that RecommendDialogViewPageActivity, given dramas in the "video_list" extra, first shows
 * the middle one and raises PushSpManager's show count to 1. It also checks that the watch button
 * starts VideoDetailActivity with that drama and a back-to-recommend source.
 */
package com.fentalix.beetsshort.ui.recommend

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.bytedance.sdk.shortplay.api.data.ShortVideo
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.util.sp.PushSpManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecommendPagerTest {
    /**
     * Builds a minimal ShortVideo from feed-style JSON with title "Drama <id>" and three episodes,
     * so the shown page can be identified by its title.
     */
    private fun drama(id: Int) = ShortVideo.convertFromJSON("en", JSONObject(
        """{"video_id":$id,"name":"Drama $id","summary":"s","cover_image":"c","episode_size":3,"category":[{"id":2,"name":"Female"}]}"""))

    @Test
    fun thePagerStartsInTheMiddleAndOpensThatDrama() {
        val list = arrayListOf(drama(1), drama(2), drama(3))
        val intent = Intent(RuntimeEnvironment.getApplication(), RecommendDialogViewPageActivity::class.java)
            .putParcelableArrayListExtra("video_list", list)
        val activity = Robolectric.buildActivity(RecommendDialogViewPageActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // With three items the middle page is index 1, which holds drama 2.
        assertEquals("Drama 2", activity.findViewById<TextView>(R.id.tv_video_title).text)
        assertEquals(1, PushSpManager.dramaRecommendShowCount)

        activity.findViewById<TextView>(R.id.btn_watch).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals("com.fentalix.beetsshort.ui.video.VideoDetailActivity", detail.component!!.className)
        // The detail screen receives drama 2 as a Parcelable under SHORT_PLAY_ID, the same drama
        // whose title was shown.
        assertEquals(2L, detail.getParcelableExtra("SHORT_PLAY_ID", ShortVideo::class.java)!!.id)
        assertEquals("detail_back_recommend", detail.getStringExtra("open_Source"))
    }
}
