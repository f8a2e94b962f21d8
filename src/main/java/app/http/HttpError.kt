/*
 * Holds a failed HTTP result: the URL, the throwable that ended it, and optional status code,
 * message, body, error type and detail.
 */
package app.http

import java.net.URL

/**
 * Simple accessor class to access the HTTP response errors.
 */
data class HttpError(
        val url: URL,
        val throwable: Throwable,
        var code: Int = -1,
        val responseMessage: String = "",
        val content: String = "",
        var errorType: String? = null,
        var errorDetail: String? = null,
) : HttpResult() {

    /**
     * Prints only the status line and the throwable, e.g. "<-- -1 <url>" when no code was set.
     */
    override fun toString(): String {
        return StringBuilder().apply {
            append("<-- $code $url")
            appendLine()

            append("Error: $throwable")
            appendLine()
        }.toString()
    }
}
