package events

/**
 * The SDK's event recorder, which a test task (BaseTestTask) is built with. The speed tests' run
 * reads none of its members: a test keeps its own events (BaseTestTask.events).
 */
class ClientBuilder
