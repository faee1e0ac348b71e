/*
 * Shows a full-screen guide page that closes itself with a fade, either when its root view is
 * tapped or three seconds after creation.
 */
package com.fentalix.beetsshort.ui

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.fentalix.beetsshort.R
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class GuideActivity : AppCompatActivity() {

    private fun onBackClicked(it: View) {
        onBackPressed()
    }

    private fun onBackDelayed() {
        onBackPressed()
    }

    /**
     * Pads the root by the system bar sizes because edge-to-edge drawing puts content under them,
     * and returns the insets unconsumed.
     */
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(sb.left, sb.top, sb.right, sb.bottom)
        return insets
    }

    override fun onBackPressed() {
        finish()
        // Android 14 and later use overrideActivityTransition; older versions fall back to the
        // deprecated overridePendingTransition with the same fade pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.page_fade_in, R.anim.page_fade_out)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.page_fade_in,R.anim.page_fade_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_guide)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            applyInsets(v, insets)
        }

        findViewById<View>(R.id.main).setOnClickListener {
            onBackClicked(it)
        }

        // Closes the page automatically after 3000 ms on the main thread, even if the user never
        // taps.
        Handler(Looper.getMainLooper()).postDelayed({
           onBackDelayed()
        }, 3000)
    }
}
