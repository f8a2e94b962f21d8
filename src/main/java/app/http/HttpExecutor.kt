package app.http

import android.util.Log
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import javax.net.ssl.HttpsURLConnection
import kotlin.text.Charsets
import org.json.JSONObject

/**
 * HTTP client built on [HttpURLConnection].
 */
object HttpExecutor {

    /**
     * Executes an [HttpRequest], wrapping any thrown exception into an [HttpError].
     */
    fun executeSafely(request: HttpRequest): HttpResult {
        // Catches Throwable, not just Exception, so this never throws; any failure before a
        // response is known becomes an HttpError.
        return try {
            execute(request)
        } catch (throwable: Throwable) {
            HttpError(request.url, throwable)
        }
    }

    /**
     * Executes an [HttpRequest].
     * @Throws Exception
     */
    @Throws(Exception::class)
    fun execute(request: HttpRequest): HttpResult {
        // initialize the http url connection instance
        val connection = if (request.url.protocol == "https") {
            (request.url.openConnection() as HttpsURLConnection).apply {
                // Pins the process-wide default SSL socket factory and hostname verifier on this
                // connection.
                sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
                hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            }
        } else {
            request.url.openConnection() as HttpURLConnection
        }

        // set the connect and read timeouts
        connection.apply {
            // Both limits are in milliseconds: 30000 ms = 30 seconds each.
            connectTimeout = 30000
            readTimeout = 30000
        }

        // set the request method
        connection.requestMethod = request.method.verb()

        // set the request headers if any
        connection.doInput = true
        connection.useCaches = true
        connection.instanceFollowRedirects = true
        request.headers.forEach { (key, value) ->
            connection.setRequestProperty(key, value)
        }

        // set the output flag to true, in case there is data to post
        connection.doOutput = when (request.method) {
            // The when has no else, so a new HttpMethod constant must get a branch here. GET never
            // sends a body.
            HttpMethod.GET -> false
            HttpMethod.POST -> true
            HttpMethod.PUT -> true
            HttpMethod.DELETE -> true
        }

        // process the content...
        if (connection.doOutput && request.parameters.isNotEmpty()) {
            // Empty parameters send no body even for POST, PUT or DELETE. The body is the map as a
            // JSON object, in UTF-8.
            DataOutputStream(connection.outputStream).use {
                it.write(JSONObject(request.parameters).toString().toByteArray(Charsets.UTF_8))
                it.flush()
            }
        }

        // get output content
        val isSuccess = connection.responseCode in 200..299
        val content = try {
            // For 4xx/5xx responses the body comes from the error stream.
            val stream = if (isSuccess) connection.inputStream else connection.errorStream
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use {
                it.readText()
            }
        } catch (throwable: Exception) {
            // A failed read of a success body fails the request; for an error status it is logged
            // and swallowed, so the status code still makes it an error.
            if (isSuccess) throw throwable
            Log.w("HttpClient", "Unable to read content of http response. Error : ${throwable.localizedMessage}")
            ""
        }

        // build the response from the response code
        return when (connection.responseCode) {
            in 200..299 -> HttpSuccess(
                    url = request.url,
                    code = connection.responseCode,
                    responseMessage = connection.responseMessage ?: "",
                    length = content.length.toLong(),
                    content = content)
            else -> {
                // A null status message becomes "".
                val throwable = HttpException(connection.responseMessage ?: "", connection.responseCode)
                HttpError(
                        url = request.url,
                        throwable = throwable,
                        code = connection.responseCode,
                        content = content,
                        responseMessage = connection.responseMessage ?: "")
            }
        }
    }
}
