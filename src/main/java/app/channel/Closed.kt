/*
 * Marks a channel result as closed, with an optional cause; two instances are equal when their
 * causes are equal, and a null cause hashes to 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.channel

import kotlinx.coroutines.channels.ChannelResult

class Closed(@JvmField val cause: Throwable?): ChannelResult.Failed() {

    override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
    override fun hashCode(): Int = cause?.hashCode() ?: 0
    override fun toString(): String = "Closed($cause)"
}
