/*
 * Holds a 2xx HTTP result with its body and length, plus a mutable extra value; equals and
 * hashCode cover all six values, extra included.
 */
package app.http

import java.net.URL

/**
 * Simple accessor class to access the HTTP response successes.
 */
class HttpSuccess(
        val url: URL,
        val code: Int,
        val responseMessage: String,
        val length: Long,
        val content: String,
) : HttpResult() {

    /**
     * Set after creation; changing it changes equals and hashCode, which breaks lookups in hash
     * sets or maps that already hold the object.
     */
    var extra: Any? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpSuccess) return false
        // Two responses with the same body but different extra values are not equal.
        return extra == other.extra &&
                url == other.url &&
                code == other.code &&
                responseMessage == other.responseMessage &&
                length == other.length &&
                content == other.content
    }

    override fun hashCode(): Int {
        // A null extra starts the hash at 0; each later value folds in as result * 31 + its hash.
        var result = extra?.hashCode() ?: 0
        result = result * 31 + url.hashCode()
        result = result * 31 + code.hashCode()
        result = result * 31 + responseMessage.hashCode()
        result = result * 31 + length.hashCode()
        result = result * 31 + content.hashCode()
        return result
    }

    override fun toString(): String {
        return StringBuilder().apply {
            append("<-- $code $url")
            appendLine()

            append("Response: $responseMessage")
            appendLine()

            append("Length: $length")
            appendLine()

            append("Body: $content")
            appendLine()
        }.toString()
    }
}
