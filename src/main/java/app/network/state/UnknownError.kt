/*
 * Error result carrying an optional cause and a message with an empty default.
 */
package app.network.state

import resolver.ContextResolver

data class UnknownError(
    val throwable: Throwable? = null,
    val message: String = ""
) : ContextResolver()
