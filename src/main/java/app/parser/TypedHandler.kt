package app.parser

// Only the UDP test's result handler is here (a target and its kind, made as TypedHandler(target,
// kind)); the other kinds wait in src/pending/java (TypedHandler.kt).

/**
 * The UDP test's result handler: the job that gets the test's result (target), and its kind; kind
 * 23 is the verification job (BatteryTaskRecord), any other the UDP job (LocationTaskRecord).
 */
class TypedHandler(@JvmField var target: Any?, @JvmField val kind: Int)
