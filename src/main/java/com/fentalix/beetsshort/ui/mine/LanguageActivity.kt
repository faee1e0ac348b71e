/*
 * Lists the app's languages, marks the stored one, and switches the whole app to a tapped
 * language. initObservers builds the shared languages list from fixed entries and hands the same
 * objects to the RecyclerView. The click handler in initViews shows a popup and stores the new
 * code. It then applies the matching locale, passes the code to PSSDK and posts an EventTracker
 * event. About 1.5 seconds later it hides the popup and starts MainActivity. A back callback
 * ignores back presses while that popup is showing.
 */
package com.fentalix.beetsshort.ui.mine

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.bytedance.sdk.shortplay.api.PSSDK
import com.hjq.language.LocaleContract
import com.hjq.language.MultiLanguages
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ui.MainActivity
import com.fentalix.beetsshort.ui.base.BaseActivity
import com.fentalix.beetsshort.util.sp.SpManager
import com.fentalix.beetsshort.util.sp.UserInfo
import ui.binding.LanguageItemBinding
import ui.binding.LanguageBinding
import com.drake.channel.sendEvent as post
import intent.startActivity
import logging.AppLogger
import model.EventTracker
import app.model.LanguageBean
import com.drake.brv.utils.divider
import com.drake.brv.utils.models
import com.drake.brv.utils.setup

class LanguageActivity : BaseActivity<LanguageBinding>() {
    private val languages = ArrayList<LanguageBean>();

    override fun initViews() {
        binding.toolbar.setTitleResource(R.string.language,View.OnClickListener { v ->
            AppLogger.log("click_back")
            // This goes through onBackPressedDispatcher, so the callback below also covers the
            // toolbar button.
            onBackPressed()
        });
        // If this callback stayed enabled, re-dispatching would call it again. Disabling it first
        // lets the normal back action run. Returning early while the popup shows blocks leaving
        // during a pending language switch.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (popup?.isShowing == true) return
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })
        binding.recycler.divider {
            setColor(Color.parseColor("#676565"))
            setMargin(22, 22, true)
            endVisible = false
        }.setup {
            addType<LanguageBean>(R.layout.item_language)
            onBind {
                val item = getModel<LanguageBean>()
                val binding = getBinding<LanguageItemBinding>()
                binding.language.text = item.name
                binding.select.setSelected(item.isSelected())
            }

            onClick(R.id.itemLanguage) { id ->
                val bean = getModel<LanguageBean>()
                // Tapping the language that is already selected does nothing.
                if (!bean.isSelected()) {
                    togglePopup(true);
                    // Clearing every entry before marking the tapped one keeps at most one
                    // language selected.
                    for (language in languages) {
                        language.setSelected(false)
                    }
                    bean.setSelected(true)
                    UserInfo.setLanguage(bean.getCode())
                    // Each known code maps to a MultiLanguages locale. A code with no branch is
                    // still stored, but the app locale is left unchanged.
                    when (bean.getCode()) {
                        "zh_hans" -> MultiLanguages.setAppLanguage(this@LanguageActivity, LocaleContract.getSimplifiedChineseLocale())
                        "zh_hant" -> MultiLanguages.setAppLanguage(this@LanguageActivity, LocaleContract.getTraditionalChineseLocale())
                        "en" -> MultiLanguages.setAppLanguage(this@LanguageActivity, LocaleContract.getEnglishLocale())
                        "in" -> MultiLanguages.setAppLanguage(this@LanguageActivity, LocaleContract.getIndonesiaLocale())
                        "ja" -> MultiLanguages.setAppLanguage(this@LanguageActivity, LocaleContract.getJapaneseLocale())
                        "ko" -> MultiLanguages.setAppLanguage(this@LanguageActivity, LocaleContract.getKoreanLocale())
                        "pt" -> MultiLanguages.setAppLanguage(this@LanguageActivity, LocaleContract.getPortugalLocale())
                        "vi" -> MultiLanguages.setAppLanguage(this@LanguageActivity, LocaleContract.getVietnameseLocale())
                        "th" -> MultiLanguages.setAppLanguage(this@LanguageActivity, LocaleContract.getThailandLocale())
                    }
                    AppLogger.log("code="+bean.getCode())
                    // The content language is read back from UserInfo right after it was stored
                    // from bean.getCode().
                    PSSDK.setContentLanguages(mutableListOf(UserInfo.getLanguage()))
                    post(EventTracker())
                    // Reopen the main screen once the new language is applied
                    Handler(Looper.getMainLooper()).postDelayed({
                        togglePopup(false);
                        startActivity<MainActivity>()
                    }, 1500)
                }
            }
        }
    }

    override fun initObservers() {
        languages.clear();
        languages.add(LanguageBean("中文简体", false, "zh_hans"))
        languages.add(LanguageBean("中文繁体", false, "zh_hant"))
        languages.add(LanguageBean("English", false, "en"))
        // The Indonesian entry appears only when SpManager's flag is on, so the list holds six or
        // seven entries.
        if(SpManager.isIndonesiaEnabled()){
            languages.add(LanguageBean("bahasa Indonesia", false, "in"))
        }
        languages.add(LanguageBean("日本語", false, "ja"))
        languages.add(LanguageBean("한국인", false, "ko"))
        languages.add(LanguageBean("Português", false, "pt"))
        val language = UserInfo.getLanguage()
        // With no stored language, no entry is marked. Otherwise every entry whose code equals the
        // stored value is marked.
        if(UserInfo.getLanguage().length > 0){
            for (item in languages) {
                if(item.code == language){
                    item.setSelected(true)
                }
            }
        }
        binding.recycler.models = languages;
    }

    override fun initData() {
    }

    override fun createBinding(): LanguageBinding {
        return LanguageBinding.inflate(layoutInflater);
    }
}
