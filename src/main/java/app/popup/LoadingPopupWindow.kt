/*
 * Full-screen popup with a transparent background that shows the dialog_loading layout.
 */
package app.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.fentalix.beetsshort.R

class LoadingPopupWindow(private val context: Context) : PopupWindow(context) {

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // A transparent background lets the inflated layout decide everything that is visible
        // across the full-screen area.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView = View.inflate(context, R.layout.dialog_loading, null)
    }
}
