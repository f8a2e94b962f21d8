/*
 * Wraps an outcome as Success holding data, or Error holding HTTP status, optional code and
 * message, and a cause.
 */
package com.garderia.innsochat.logic

sealed class ResultWrapper<out T> {
    data class Success<T>(var data: T) : ResultWrapper<T>()
    data class Error(val httpStatus: Int, val errorCode: String?, val errorMessage: String?, val throwable: Throwable) : ResultWrapper<Nothing>()
}
