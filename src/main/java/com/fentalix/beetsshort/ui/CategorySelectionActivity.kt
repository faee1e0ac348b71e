/*
 * Shows a full-screen page where the user picks preferred story tags before going to MainActivity.
 * initObservers fills the fixed tag list, attaches it to the RecyclerView and may create a native
 * ad. initViews blocks the back key and sets up the list adapter. Tapping a tag flips the
 * isSelected flag on the shared model in tags and refreshes the "selected/total" counter. The
 * start button reads those same flags, logs and saves the picks, then replaces this page with
 * MainActivity.
 */
package com.fentalix.beetsshort.ui

import com.drake.brv.BindingAdapter
import com.drake.brv.DefaultDecoration
import app.ads.report.AdFormat
import app.ads.report.AdTracker
import app.ads.report.NativeAdController
import analytics.AnalyticsHub
import analytics.EventName
import analytics.EventParams
import analytics.ParamKey
import android.content.Intent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.R
import com.fentalix.beetsshort.ads.AdShowHelper
import ui.binding.CategorySelectionBinding
import ui.binding.ContentTextBinding
import com.fentalix.beetsshort.ui.base.BaseActivity
import com.fentalix.beetsshort.util.mmkv.AdConfig
import com.fentalix.beetsshort.util.sp.SessionCounter
import com.drake.brv.annotaion.DividerOrientation
import extension.debounceClick
import extension.withExtras
import app.model.GenreType
import app.model.PreferredTypeItem
import com.drake.brv.utils.divider
import com.drake.brv.utils.grid
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import java.util.Locale
import org.json.JSONArray

class CategorySelectionActivity : BaseActivity<CategorySelectionBinding>() {

    /**
     * Single source of truth for the tag models; the adapter, counter and start handler all read
     * and mutate these same objects.
     */
    private val tags = mutableListOf<PreferredTypeItem>()
    /**
     * Stays null when AdConfig turns the native ad off, so every later use is null-checked.
     */
    private var bannerAd: NativeAdController? = null

    override fun createBinding(): CategorySelectionBinding =
        CategorySelectionBinding.inflate(layoutInflater)

    override fun initObservers() {

        AnalyticsHub.track(EventName.TAG_PAGE_SHOW) {
            trackPageShow(this)
        }
        AdShowHelper.preloadInterstitial()

        if (AdConfig.isMvDramaTagPageNativeShow){
            bannerAd = NativeAdController(this, binding.layoutNative, "drama_tag_page", null)
        }


        // 初始化数据
        tags.clear()
        // Three of the five entries share GenreType.FEMALE.code, so ids alone do not tell tags
        // apart; the label text in data does.
        tags.addAll(
            listOf(
                PreferredTypeItem(GenreType.FEMALE.code, AppApplication.instance.getString(R.string.tag1)),
                PreferredTypeItem(GenreType.MALE.code, AppApplication.instance.getString(R.string.tag2)),
                PreferredTypeItem(GenreType.FEMALE.code, AppApplication.instance.getString(R.string.tag3)),
                PreferredTypeItem(GenreType.FEMALE.code, AppApplication.instance.getString(R.string.tag4)),
                PreferredTypeItem(GenreType.OTHER.code, AppApplication.instance.getString(R.string.preferred_other))
            )
        )

        binding.recyclerView.models = tags
        updateCounter()
        // Set only after the list and counter are ready, once per call of initObservers.
        SessionCounter.setTagPageShown(true)
    }

    override fun initViews() {
        // 返回键处理：拦截返回，不关闭页面
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback stays enabled and does nothing else, so every back press is
                // consumed.
                isEnabled = true
            }
        })

        binding.tvStart.debounceClick { onStartClicked(this@CategorySelectionActivity, this) }

        val rv = binding.recyclerView

        val layoutManager = FlexboxLayoutManager(this)
        // Flexbox wrap mode 1 is WRAP and direction 0 is ROW, so chips flow left to right onto new
        // lines.
        layoutManager.setFlexWrap(1)
        layoutManager.setFlexDirection(0)
        rv.layoutManager = layoutManager

        rv.grid(3)
            .divider {
                configureGridSpacing(this)
            }
            .setup {
                setupAdapter(this, this@CategorySelectionActivity, it)
            }
    }

    override fun initData() {

    }

    override fun setupInsetsController(windowInsetsController: WindowInsetsControllerCompat) {
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onDestroy() {
        bannerAd?.destroy()
        bannerAd = null
        super.onDestroy()
    }

    private fun trackPageShow(params: EventParams) {
        params.putEventString(ParamKey.SHOW, "drama_tag_page")
    }



    private fun configureGridSpacing(divider: DefaultDecoration) {
        // Spacing of 8 with the dp flag true, applied between grid cells.
        divider.setDivider(8, true)
        divider.orientation = DividerOrientation.GRID
        // Leaves no spacing on the outer edges of the list.
        divider.includeVisible = false
    }

    private fun setupAdapter(
        adapter: BindingAdapter,
        activity: CategorySelectionActivity,
        recyclerView: RecyclerView
    ) {
        // 注册布局
        adapter.addType<PreferredTypeItem>(R.layout.layout_preferred_item)
        adapter.onBind {
            bindTagItem()
        }

        adapter.onClick(R.id.tv_content) {
            toggleTag(activity)
        }
    }

    /**
     * Fills one tag chip: shows the label and mirrors isSelected as the view's selected state.
     */
    private fun BindingAdapter.BindingViewHolder.bindTagItem() {
        val item = getModel<PreferredTypeItem>()

        // 首次绑定时通过反射创建 ViewBinding 并缓存
        val binding = if (viewBinding == null) {
            val created = ContentTextBinding::class.java
                .getMethod("bind", View::class.java)
                .invoke(null, itemView) as ContentTextBinding
            viewBinding = created
            created
        } else {
            viewBinding as ContentTextBinding
        }

        binding.contentText.text = item.data
        binding.contentText.isSelected = item.isSelected
    }

    /**
     * Flips the tapped tag's flag in place and redraws only that row, found by its position in
     * tags.
     */
    private fun BindingAdapter.BindingViewHolder.toggleTag(activity: CategorySelectionActivity) {
        val model = getModel<PreferredTypeItem>()
        model.isSelected = !model.isSelected
        adapter.notifyItemChanged(activity.tags.indexOf(model))


        // Keeps the counter text in step with the new selection.
        activity.updateCounter()
    }

    /**
     * Builds two outputs from the selected tags in list order: labels joined by underscores for
     * analytics and a JSON array of their ids for storage. For example, picking the first and
     * third tags gives "label1_label3" and an array holding FEMALE's code twice.
     */
    private fun onStartClicked(activity: CategorySelectionActivity, it: View) {
        val selectedTags = tags.filter { it.isSelected }

        val gids = StringBuilder()
        val array = JSONArray()
        for (tag in selectedTags) {
            gids.append(tag.data).append("_")
            array.put(tag.id)
        }

        // 移除最后一个下划线
        if (gids.isNotEmpty() && gids.last() == '_') {
            gids.setLength(gids.length - 1)
        }

        AnalyticsHub.track(EventName.TAG_PAGE_ACTION) {
            trackStart(gids, this)
        }

        val nativeAd = activity.bannerAd
        // Logs a missed ad scene only when the native ad was created but never displayed.
        if (nativeAd != null && !nativeAd.isShown()) {
            AdTracker.trackSceneReach(AdFormat.Native, "drama_tag_page", "not_show_not_ready")
        }

        // 保存所选标签
        SessionCounter.saveSelectedTags(
            array.toString()
        )


        // 跳转到主界面
        val intent = Intent(activity, MainActivity::class.java)
        // Tells MainActivity to show its first interstitial ad.
        intent.withExtras("showFirstInterAd" to true)
        activity.startActivity(intent)
        // Zero animations are passed around both startActivity and finish so the switch to
        // MainActivity happens without a visible transition.
        activity.overridePendingTransition(0, 0)

        activity.finish()
        activity.overridePendingTransition(0, 0)

    }

    private fun trackStart(gids: StringBuilder, params: EventParams) {
        params.putEventString(ParamKey.ACTION, "start")
        val type = gids.toString().ifEmpty { "none_tag" }
        params.putEventString(ParamKey.TYPE, type)
    }

    /**
     * Shows the selected count over the total, e.g. two of five picked gives "2/5"; Locale.ENGLISH
     * keeps the digits ASCII.
     */
    private fun updateCounter() {
        binding.tvChooseProgress.text = String.format(
            Locale.ENGLISH,
            "%d/%d",
            tags.count { it.isSelected },
            tags.size
        )
    }

}
