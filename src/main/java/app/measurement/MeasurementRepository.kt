package app.measurement

import ic.DatabaseHelper

/**
 * The SDK's measurements over its database, which ServiceFactory index 6 makes; no built code reads
 * one yet.
 */
class MeasurementRepository(val source: DatabaseHelper)
