package app.http

/**
 * Pure class to instantiate a "HttpError"-like throwable
 */
class HttpException(httpMessage: String, responseCode: Int)
    : Exception("HTTP $responseCode: $httpMessage")
