package app.components

import app.diagnostics.DiagnosticReporter

/**
 * What ServiceFactory index 7 makes with the SDK's crash reporter; no built code reads one yet.
 */
class ComponentProvider(val crashReporter: DiagnosticReporter)
