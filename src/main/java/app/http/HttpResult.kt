package app.http

/**
 * Sealed base with no state: [HttpSuccess] and [HttpError] are its only cases.
 */
sealed class HttpResult
