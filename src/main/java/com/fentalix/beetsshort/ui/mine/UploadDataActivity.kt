/*
 * Shows a language screen whose buttons either only store a content language preference or also
 * switch the short-play SDK to that language and download its feed. Buttons btn1 to btn11 (there
 * is no btn7) go through setLanguage, which saves the preference, tells the SDK the language,
 * shows a popup and requests the feed. The feed callback writes the returned list as JSON to a
 * per-language file in the app's files directory, then hides the popup on the UI thread. The btnJo
 * buttons only save the preference and make no SDK call.
 */
package com.fentalix.beetsshort.ui.mine

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.PSSDK.ErrorInfo
import com.bytedance.sdk.shortplay.api.PSSDK.FeedListLoadResult
import com.bytedance.sdk.shortplay.api.PSSDK.FeedListResultListener
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.google.gson.Gson
import com.fentalix.beetsshort.AppApplication
import com.fentalix.beetsshort.ui.base.BaseActivity
import com.fentalix.beetsshort.util.sp.UserInfo
import ui.binding.UploadDataBinding
import java.io.File
import java.io.RandomAccessFile

class UploadDataActivity : BaseActivity<UploadDataBinding>() {

    private var items: MutableList<Any> = mutableListOf()

    /**
     * Stores the preference alone: the SDK language and the saved feed files stay unchanged until
     * setLanguage runs.
     */
    private fun saveChineseSimplified(view: View) {
        UserInfo.saveLanguage("zh_hans")
    }

    private fun saveEnglish(view: View) {
        UserInfo.saveLanguage("en")
    }

    private fun saveTraditionalChinese(view: View) {
        UserInfo.saveLanguage("zh_hant")
    }

    /**
     * Each set* helper passes one fixed code to setLanguage; the view argument is unused and only
     * matches the click lambda's parameter.
     */
    private fun setChineseSimplified(activity: UploadDataActivity, view: View) {
        activity.setLanguage("zh_hans")
    }

    private fun setEnglish(activity: UploadDataActivity, view: View) {
        activity.setLanguage("en")
    }

    private fun setVietnamese(activity: UploadDataActivity, view: View) {
        activity.setLanguage("vi")
    }

    private fun setIndonesian(activity: UploadDataActivity, view: View) {
        activity.setLanguage("in")
    }

    private fun setThai(activity: UploadDataActivity, view: View) {
        activity.setLanguage("th")
    }

    private fun setTraditionalChinese(activity: UploadDataActivity, view: View) {
        activity.setLanguage("zh_hant")
    }

    private fun setJapanese(activity: UploadDataActivity, view: View) {
        activity.setLanguage("ja")
    }

    private fun setKorean(activity: UploadDataActivity, view: View) {
        activity.setLanguage("ko")
    }

    private fun setPortuguese(activity: UploadDataActivity, view: View) {
        activity.setLanguage("pt")
    }

    private fun setMaori(activity: UploadDataActivity, view: View) {
        activity.setLanguage("nz")
    }

    override fun initObservers() {
    }

    override fun initData() {
    }

    /**
     * Listeners are wired here, so a click before initViews runs does nothing; the ten btn
     * listeners trigger a network request and file write, while the three btnJo listeners only
     * save a preference.
     */
    override fun initViews() {
        binding.btn1.setOnClickListener {
            setChineseSimplified(this, it)
        }
        binding.btn2.setOnClickListener {
            setEnglish(this, it)
        }
        binding.btn3.setOnClickListener {
            setVietnamese(this, it)
        }
        binding.btn4.setOnClickListener {
            setIndonesian(this, it)
        }
        binding.btn5.setOnClickListener {
            setThai(this, it)
        }
        binding.btn6.setOnClickListener {
            setTraditionalChinese(this, it)
        }
        binding.btn8.setOnClickListener {
            setJapanese(this, it)
        }
        binding.btn9.setOnClickListener {
            setKorean(this, it)
        }
        binding.btn10.setOnClickListener {
            setPortuguese(this, it)
        }
        binding.btn11.setOnClickListener {
            setMaori(this, it)
        }

        binding.btnJo1.setOnClickListener {
            saveChineseSimplified(it)
        }
        binding.btnJo2.setOnClickListener {
            saveEnglish(it)
        }
        binding.btnJo3.setOnClickListener {
            saveTraditionalChinese(it)
        }
    }

    override fun createBinding(): UploadDataBinding {
        return UploadDataBinding.inflate(layoutInflater)
    }

    /**
     * Preference and SDK language are set before the request so the feed is fetched in the new
     * language; the popup stays shown until one of the two callbacks hides it.
     */
    fun setLanguage(language: String) {
        UserInfo.saveLanguage(language)
        PSSDK.setContentLanguage(language)
        togglePopup(true)
        // 请求视频列表数据
        PSSDK.requestFeedList(1, 500, object : FeedListResultListener {
            override fun onFail(errorInfo: ErrorInfo?) {
                // Posting to the root view runs the toast and popup change on the UI thread,
                // whatever thread delivers the callback.
                binding.root.post {
                    ToastUtils.showShort("首页加载失败" + "_error_" + errorInfo?.code + "_msg=" + errorInfo?.msg)
                    togglePopup(false)
                }
            }

            override fun onSuccess(result: FeedListLoadResult<ShortPlay>?) {
                // 将剧目保存到本地
                val file = File(AppApplication.appContext.filesDir, language + ".json")
                // Mode "rwd" opens the file for reading and writing, creating it if needed, and
                // writes content to storage synchronously.
                val raf = RandomAccessFile(file, "rwd")
                // Truncating first means a shorter new JSON leaves no bytes of an older, longer
                // one behind.
                raf.setLength(0)
                val gson = Gson()
                // If the result or its list is null, Gson writes the text null to the file.
                val json: String = gson.toJson(result?.dataList)
                raf.write(json.toByteArray())
                raf.close()

                println("请求成功_size=" + result?.dataList?.size)
                binding.root.post {
                    ToastUtils.showShort("首页加载成功" + "_" + result?.dataList?.size)
                }
                binding.root.post {
                    togglePopup(false)
                }
            }
        })
    }
}
