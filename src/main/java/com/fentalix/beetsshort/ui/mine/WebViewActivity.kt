package com.fentalix.beetsshort.ui.mine

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.fentalix.beetsshort.ui.base.BaseActivity
import ui.binding.WebViewBinding
import ext.intentExtra

/**
 * Loads a URL passed in the intent in a WebView, showing the view only once a page has finished
 * loading.
 */
class WebViewActivity : BaseActivity<WebViewBinding>() {

    // The intent extra keys are the property names
    private val url: String by intentExtra(null, "")
    private val title: String by intentExtra(null, "")
    /**
     * Created on first use with the activity as its context, so the same instance is reused across
     * page loads and torn down in onDestroy.
     */
    private val webView: WebView by lazy {
        WebView(this@WebViewActivity)
    }

    override fun initObservers() {

    }

    override fun initData() {
    }

    override fun initViews() {
        // The toolbar's back action finishes the activity.
        binding.toolbar.setTitle(title, ::finishOnClick)
        webView.loadUrl(url)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Clearing the container first detaches the WebView on repeat page loads, since
                // adding a view that still has a parent throws.
                binding.webContainer.removeAllViews()
                binding.webContainer.addView(
                    webView, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
    }

    private fun finishOnClick(view: View) {
        finish()
    }

    override fun createBinding(): WebViewBinding {
        return WebViewBinding.inflate(layoutInflater)
    }

    /**
     * Detaches the WebView, stops and blanks it, clears history and then destroys it, so no page
     * keeps running after the activity ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.webContainer.removeAllViews()
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.clearHistory()
        webView.removeAllViews()
        webView.destroy()
    }

    /**
     * Forwards pause and resume to the WebView so page timers and media follow the activity's
     * lifecycle.
     */
    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

}
