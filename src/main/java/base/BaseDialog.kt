package base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import com.fentalix.beetsshort.R

/** A dialog in the app's dialog style whose content is the layout the subclass names. */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.BaseDialog) {

    @LayoutRes
    abstract fun layoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
    }
}
