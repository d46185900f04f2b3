package events

/**
 * Kind 6 is the SDK's event recorder, which a test task (BaseTestTask) is built with, and kind 4
 * the running tasks' data source of SdkComponent's active tasks repository. The speed tests' run
 * reads none of its members: a test keeps its own events (BaseTestTask.events).
 */
class ClientBuilder(val kind: Int)
