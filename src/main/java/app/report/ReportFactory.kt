package app.report

/** What ModuleFactory index 8 makes; no built code reads one yet. */
class ReportFactory
