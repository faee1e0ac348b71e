// Stand-in for the drake Net library's converter interface (com.drake.net, not served here).
package com.drake.net.convert

import java.lang.reflect.Type
import okhttp3.Response

/** Turns an HTTP reply into the type a request asked for, or throws a NetException. */
interface NetConverter {
    fun onConvert(succeed: Type, response: Response): Any?
}
