package app.errors

/**
 * Where the SDK's parts hand failures that they do not handle themselves; the crash reporter
 * (DiagnosticReporter) is the one that the SDK builds.
 */
interface ErrorHandler
