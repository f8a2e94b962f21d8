/*
 * Wraps a caught exception for a URL into an HttpError with an error type and detail.
 */
package app.http

import org.json.JSONException
import java.net.URL

/**
 * Pure class dedicated to instantiate <b>predefined</b> http-based errors.
 */
object HttpErrors {
    fun create(url: URL, exception: Exception, errorDetail: String?): HttpError {
        // The code stays at its default of -1.
        return HttpError(url, exception).apply {
            // Only JSONException maps to PARSING_ERROR; any other exception is GENERIC_ERROR.
            errorType = when (exception) {
                is JSONException -> "PARSING_ERROR"
                else -> "GENERIC_ERROR"
            }
            this.errorDetail = errorDetail
        }
    }
}
