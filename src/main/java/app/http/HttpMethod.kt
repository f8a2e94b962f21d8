package app.http

/**
 * The HTTP methods a [HttpRequest] can use.
 */
enum class HttpMethod {
    GET, POST, PUT, DELETE;

    /**
     * The method name that [HttpExecutor] sets on the connection.
     */
    fun verb(): String = name
}
