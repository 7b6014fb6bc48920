/*
 * HTTP failures as a closed set, each with a message: a socket timeout, a server status error, or
 * anything else as Unexpected; LoadError.RequestFailed carries one of them.
 */
package com.drabenex.xmediator.core.api.entities

sealed class HttpError {
    abstract val message: String

    data object SocketTimeout : HttpError() {
        override val message: String = "Socket timeout"
    }

    data class Unexpected(override val message: String) : HttpError()

    /** The server answered with a non-2xx status [code]. */
    data class ServerError(val code: Int, override val message: String) : HttpError()
}
