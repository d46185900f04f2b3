package network.listener

/**
 * The SDK's repository of the device's connections, which a test task (BaseTestTask) is built
 * with. The speed tests' run reads none of its members; the connections come in with the SDK's
 * results storage.
 */
class ConnectionRepository
