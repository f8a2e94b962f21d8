package app.http

import java.net.URL

/**
 * Simple accessor class to instantiate a request to any remote server, over http.
 */
class HttpRequest(
        val method: HttpMethod,
        val url: URL,
        val headers: Map<String, String>,
        val parameters: Map<String, Any?> = emptyMap(),
) {
    companion object {
        /**
         * Shared by every caller that starts from the defaults.
         */
        val defaultHeaders = mapOf("Content-Type" to "application/json")
    }

    override fun toString(): String {
        return StringBuilder().apply {
            append("--> $method $url")
            appendLine()

            append("Headers: $headers")
            appendLine()

            append("Body: $parameters")
            appendLine()
        }.toString()
    }
}
