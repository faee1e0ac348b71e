/*
 * Shows a message as a short toast through ToastUtils.
 */
package toast

import com.blankj.utilcode.util.ToastUtils

object ToastHelper {
    fun show(message: CharSequence) = ToastUtils.showShort(message)
}
