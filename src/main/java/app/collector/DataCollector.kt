package app.collector

/** What ModuleFactory index 6 makes; no built code reads one yet. */
class DataCollector
