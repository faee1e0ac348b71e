/*
 * Hosts a MinePageView whose three menu rows each lead to a separate screen: language, history or
 * settings. Each click first records a ME_TAB_ACTION event with its own action string and then
 * starts the matching activity. The remaining lifecycle hooks are left empty, so all of the page's
 * behaviour is wired in initViews.
 */
package app.mine

import analytics.AnalyticsHub
import analytics.EventName
import analytics.ParamKey
import drama.video.ViewFragment
import com.fentalix.beetsshort.ui.history.HistoryActivity
import com.fentalix.beetsshort.ui.mine.LanguageActivity
import com.fentalix.beetsshort.ui.mine.SettingActivity
import com.fentalix.beetsshort.widget.mine.MinePageView
import ext.startActivity

class MinePageFragment : ViewFragment<MinePageView>() {
    companion object {
    }

    override fun createView(): MinePageView {
        return MinePageView(requireContext())
    }

    override fun onFirstResume() {
    }

    override fun initListeners() {
    }

    override fun initViews() {
        // Tracking comes before navigation, so the event is recorded even if the activity fails to
        // open.
        contentView.languageMenu.setOnClickListener {
            AnalyticsHub.track(EventName.ME_TAB_ACTION) {
                putEventString(ParamKey.ACTION, "click_language")
            }
            startActivity<LanguageActivity>()
        }
        contentView.historyMenu.setOnClickListener {
            AnalyticsHub.track(EventName.ME_TAB_ACTION) {
                putEventString(ParamKey.ACTION, "click_record")
            }
            startActivity<HistoryActivity>()
        }
        contentView.settingMenu.setOnClickListener {
            AnalyticsHub.track(EventName.ME_TAB_ACTION) {
                putEventString(ParamKey.ACTION, "click_setting")
            }
            startActivity<SettingActivity>()
        }
    }

    override fun initData() {
    }

}
