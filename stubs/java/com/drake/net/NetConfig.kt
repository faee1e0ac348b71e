// Stand-in for the drake Net library's settings (com.drake.net, not served here): the host that relative
// paths resolve against, the converter, the OkHttp client that does the HTTP work, and the default error handler.
package com.drake.net

import android.app.Application
import android.content.Context
import android.util.Log
import com.drake.net.convert.NetConverter
import okhttp3.OkHttpClient

object NetConfig {
    lateinit var app: Application
    var host: String = ""
    lateinit var converter: NetConverter
    var okHttpClient: OkHttpClient = OkHttpClient()

    /** Receives the errors of a scope that sets no catch {} of its own. */
    var errorHandler: NetErrorHandler = NetErrorHandler { Log.e("Net", "request failed", it) }

    fun initialize(host: String, context: Context, converter: NetConverter) {
        this.host = host
        this.app = context.applicationContext as Application
        this.converter = converter
    }
}

fun interface NetErrorHandler {
    fun onError(e: Throwable)
}
