/*
 * Shows the dialog_loading_ad layout with a close button and a loading label drawn with a
 * gradient. Closing dismisses the dialog and then runs the caller's onCancel.
 */
package app.popup

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fentalix.beetsshort.R
import app.util.applyGradient
import base.BaseDialog

class LoadingDialog(context: Context, private val onCancel: () -> Unit) : BaseDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val iv_close = findViewById<View>(R.id.iv_close)
        // The safe call skips the listener when the layout has no iv_close view.
        iv_close?.setOnClickListener {
            dismiss()
            onCancel()
        }
        val tv_loading = findViewById<TextView>(R.id.tv_loading)
        // Deferred to the view's message queue so the gradient is applied after the current layout
        // pass.
        tv_loading.post {
            tv_loading.applyGradient()
        }
    }


    override fun layoutId(): Int {
        return R.layout.dialog_loading_ad
    }
}
