/*
 * Holds one ErrorHandler, exposed as the read-only crashReporter property.
 */
package app.configjson

import app.errors.ErrorHandler

internal class CrashReporterHolder(val crashReporter: ErrorHandler)
