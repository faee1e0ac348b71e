/*
 * Base for view-binding activities. onCreate builds the binding, draws edge to edge with black
 * system bars, pads the root by the system-bar insets, and then calls initViews, initData and
 * initObservers in that order. A loading popup is created on its first show and is shown or
 * dismissed through togglePopup, with both actions posted to the root view. onDestroy dismisses
 * the popup if it is still visible.
 */
package com.fentalix.beetsshort.ui.base

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBinding
import com.hjq.language.MultiLanguages
import app.popup.LoadingPopupWindow

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    /**
     * Created lazily by showPopup and reused afterward; only this class can assign it.
     */
    var popup: LoadingPopupWindow? = null
        private set
    lateinit var binding: VB

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(MultiLanguages.attach(newBase))
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // 创建ViewBinding
        binding = createBinding()

        enableEdgeToEdge(SystemBarStyle.dark(Color.BLACK), SystemBarStyle.dark(Color.BLACK))
        // The binding must already exist here, so the subclass hooks below can rely on both
        // binding and the content view being set.
        setContentView(binding.root)

        // 设置系统栏行为
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        setupInsetsController(windowInsetsController)

        // 设置边缘到边缘的内边距

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Edge-to-edge drawing lets content extend under the bars, and padding the root by
            // their insets keeps it clear of them.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // 初始化其他组件
        initViews()
        initData()
        initObservers()
    }

    abstract fun createBinding(): VB
    abstract fun initViews()
    abstract fun initData()
    abstract fun initObservers()

    /**
     * 显示或隐藏加载弹窗
     */
    fun togglePopup(boolean: Boolean) {
       if (boolean) {
           showPopup()
       } else {
           hidePopup()
       }
    }

    private fun showPopup() {
        // 检查 Activity 状态
        if (isFinishing || isDestroyed) return
        if (popup == null) {
            popup = LoadingPopupWindow(this)
        }
        // binding 必须已初始化
        if (!::binding.isInitialized) return
        // Posting defers the show until the root is attached and the window has a token. Any
        // exception thrown while showing is swallowed.
        binding.root.post {
            try {
                popup?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
            } catch (e: Exception) {
                // 忽略异常
            }
        }
    }

    private fun hidePopup() {
        if (isFinishing) return
        if (!::binding.isInitialized) return
        // Unlike showPopup, this does not check isDestroyed; the dismiss also runs posted to the
        // root.
        binding.root.post { popup?.dismiss() }
    }

    override fun onDestroy() {
        try {
            // The popup is dismissed before super.onDestroy so its window is not left attached to
            // the finishing activity.
            popup?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        } catch (_: Exception) {
            // 忽略异常
        }
        super.onDestroy()
    }

    /**
     * 设置系统栏行为，子类可重写此方法来自定义行为
     */
    open fun setupInsetsController(windowInsetsController: WindowInsetsControllerCompat) {
        // 默认隐藏状态栏
        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
    }
}
