package app.collector

/** What ModuleFactory index 7 makes; no built code reads one yet. */
class DataFormatter
