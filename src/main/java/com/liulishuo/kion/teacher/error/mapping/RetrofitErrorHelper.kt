/*
 * Turns the Throwable from a failed network call into a RestErrorModel holding a code and a
 * user-facing message, or into an HTTP status number. For HTTP errors, the server's JSON error
 * body is parsed with Gson. Other failures are mapped by exception type to localized strings read
 * from BaseApplication.application, which must already be set.
 */
package com.liulishuo.kion.teacher.error.mapping

import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.R
import retrofit2.HttpException
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

object RetrofitErrorHelper {

    private const val TAG = "RetrofitErrorHelper"

    /**
     * Returns the HTTP status, such as 404 for an HttpException that carries a response, and -1
     * for any other Throwable.
     */
    fun getHttpStatusCode(e: Throwable): Int {
        if (e is HttpException) {
            val response = e.response()
            if (response != null) {
                return response.code()
            }
        }
        return -1
    }

    fun parseError(e: Throwable): RestErrorModel {
        var errorModel = RestErrorModel()
        if (e is HttpException) {
            try {
                val body = e.response()?.errorBody()
                if (body != null) {
                    // Replaces the default model with the body decoded as RestErrorModel. If
                    // decoding throws, the catch sets the default message on the original model,
                    // whose errorCode stays -1.
                    errorModel = GsonConverterFactory.create().responseBodyConverter(RestErrorModel::class.java,
                            arrayOfNulls<Annotation>(0), null)
                            ?.convert(body) as RestErrorModel
                }
            } catch (ex: Exception) {
                // An HttpException with no error body skips both branches and returns a model with
                // code -1 and an empty message.
                errorModel.setError(BaseApplication.application.getString(R.string.rest_error_default_msg))
            }
        } else if (e is SocketTimeoutException) {
            errorModel.setError(BaseApplication.application.getString(R.string.rest_error_socket_msg))
        } else if (e is UnknownHostException || e is ConnectException) {
            errorModel.setError(BaseApplication.application.getString(R.string.rest_error_net_msg))
        } else if (e is SSLException) {
            errorModel.setError(BaseApplication.application.getString(R.string.rest_error_cert_msg))
        } else {
            errorModel.setError(BaseApplication.application.getString(R.string.rest_error_default_msg))
        }

        return errorModel
    }

    class RestErrorModel {
        /**
         * Stays -1 unless a parsed error body supplies a value.
         */
        var errorCode: Int = -1
        private var error: String = ""

        fun getError(): String {
            return error
        }

        fun setError(error: String) {
            this.error = error
        }

        override fun toString(): String {
            return "$errorCode@$error"
        }
    }
}
