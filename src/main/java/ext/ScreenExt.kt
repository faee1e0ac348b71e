package ext

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.fentalix.beetsshort.ui.video.StringExtraReader
import ktx.extraDelegate
import navigation.IntentExtras

/** Starts activity [T] from this fragment with [params] as its intent's extras. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(IntentExtras.putAll(Intent(requireContext(), T::class.java), *params))

/** The String extra [name] (the property's name when null) of this activity's intent, or [defaultValue]. */
fun Activity.intentExtra(name: String?, defaultValue: String) = extraDelegate(this, StringExtraReader(name, defaultValue))
