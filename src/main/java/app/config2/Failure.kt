/*
 * ContextResolver subtype that carries an Exception; data-class equality compares the held
 * exception.
 */
package app.config2

import resolver.ContextResolver

data class Failure(val exception: Exception): ContextResolver()
