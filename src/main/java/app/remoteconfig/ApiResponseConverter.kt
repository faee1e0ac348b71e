/*
 * Turns an OkHttp response into the "data" part of a JSON envelope. The HTTP status code picks the
 * path: 2xx bodies are parsed and must carry a true "success" flag, and every other outcome ends
 * in a thrown exception rather than a returned value.
 */
package app.remoteconfig

import com.drake.net.NetConfig
import com.drake.net.R
import com.drake.net.convert.NetConverter
import com.drake.net.exception.ConvertException
import com.drake.net.exception.HttpFailureException
import com.drake.net.exception.RequestParamsException
import com.drake.net.exception.ResponseException
import com.drake.net.exception.ServerResponseException
import java.lang.reflect.Type
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 校验响应中的 success 字段，并返回 data 字段（JSONObject 或 JSONArray）
 */
class ApiResponseConverter : NetConverter {

    override fun onConvert(succeed: Type, response: Response): Any? {
        when (response.code) {
            in 200..299 -> {
                if (response.isSuccessful) {
                    // string() reads and consumes the whole body, so it can be read only once
                    // here.
                    val body = response.body?.string()
                    if (body != null) {
                        try {
                            val json = JSONObject(body)
                            val success = json.optBoolean("success")
                            // A missing or non-boolean "success" key reads as false, so such
                            // bodies are rejected here with the server's "msg" or the fallback
                            // string resource.
                            if (!success) {
                                val msg = json.optString("msg", NetConfig.app.getString(R.string.no_error_message))
                                throw ResponseException(response, msg)

                            }
                            // optJSONObject and optJSONArray return null when "data" is missing or
                            // has the other shape; for example, asking for JSONArray on
                            // {"success":true,"data":{}} returns null.
                            return when (succeed) {
                                JSONObject::class.java -> json.optJSONObject("data")
                                JSONArray::class.java -> json.optJSONArray("data")
                                else -> throw IllegalArgumentException("Unsupported type: $succeed")
                            }
                        } catch (e: JSONException) {
                            // Only malformed JSON reaches this catch; the ResponseException and
                            // IllegalArgumentException thrown above pass through unchanged.
                            throw HttpFailureException(response.request, "An exception occurred while converting json: ${e.message}")
                        }
                    }
                    // A 2xx response without a body gives null rather than an error.
                    return null
                } else {
                    throw HttpFailureException(response.request, "request is not successful!")
                }
            }

            in 400..499 -> {
                throw RequestParamsException(response, response.code.toString())
            }

            in 500..Int.MAX_VALUE -> {
                throw ServerResponseException(response, response.code.toString())
            }
        }
        // Reached for codes outside 200..299, 400..499 and 500 upward, such as 1xx and 3xx.
        throw ConvertException(response, "Http status code not within range")
    }

}
