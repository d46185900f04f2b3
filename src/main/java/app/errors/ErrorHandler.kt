/*
 * Three ways to report: a Throwable alone, an Exception with a message, or a message alone, which
 * may be null.
 */
package app.errors

/**
 * Where the SDK's parts hand failures that they do not handle themselves; the crash reporter
 * (DiagnosticReporter) is the one that the SDK builds. The config parsers report a section they
 * cannot read here and go on with the fallback.
 */
interface ErrorHandler {
    fun captureThrowable(throwable: Throwable)

    fun captureExceptionWithMessage(throwable: Exception, message: String)

    fun captureMessage(message: String?)
}
