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
import zzaj.zzbf_2
import zzaj.zzch_2

class GuideActivity : AppCompatActivity() {

    private fun onBackClicked(it: View) {
        onBackPressed()
    }

    private fun onBackDelayed() {
        onBackPressed()
    }

    private fun applyInsets(v: View, insets: zzch_2): zzch_2 {
        val sb = insets.zzf(zzch_2.zzn_2.zzg())
        v.setPadding(sb.zza, sb.zzb, sb.zzc, sb.zzd)
        return insets
    }

    override fun onBackPressed() {
        finish()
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

        zzbf_2.zzby(findViewById(R.id.main)) { v, insets ->
            applyInsets(v, insets)
        }

        findViewById<View>(R.id.main).setOnClickListener {
            onBackClicked(it)
        }

        Handler(Looper.getMainLooper()).postDelayed({
           onBackDelayed()
        }, 3000)
    }
}
