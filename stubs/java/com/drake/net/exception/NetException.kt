// Stand-in for the drake Net library's exceptions (com.drake.net, not served here): the ones the app throws and catches.
package com.drake.net.exception

import java.io.IOException
import okhttp3.Request
import okhttp3.Response

/** A request that failed; [request] is the request that was sent. */
open class NetException(open val request: Request, message: String? = null, cause: Throwable? = null) :
    IOException(message, cause)

/** No reply came back (connection refused, timeout, ...) or the reply could not be read. */
class HttpFailureException(request: Request, message: String? = null, cause: Throwable? = null) :
    NetException(request, message, cause)

/** A reply came back but can't be used; [response] is that reply. */
open class HttpResponseException(val response: Response, message: String? = null, cause: Throwable? = null) :
    NetException(response.request, message, cause)

/** The server answered that the request failed. */
class ResponseException(response: Response, message: String? = null, cause: Throwable? = null) :
    HttpResponseException(response, message, cause)

/** HTTP 4xx. */
class RequestParamsException(response: Response, message: String? = null, cause: Throwable? = null) :
    HttpResponseException(response, message, cause)

/** HTTP 5xx. */
class ServerResponseException(response: Response, message: String? = null, cause: Throwable? = null) :
    HttpResponseException(response, message, cause)

/** The converter could not turn the reply into the requested type. */
class ConvertException(response: Response, message: String? = null, cause: Throwable? = null) :
    HttpResponseException(response, message, cause)
