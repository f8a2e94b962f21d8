package app.http

/**
 * Sealed base with no state; both constructors leave an instance in the same state.
 * [HttpSuccess] and [HttpError] are its only cases.
 */
sealed class BaseComponent() {
    constructor(i: Int) : this()
}
