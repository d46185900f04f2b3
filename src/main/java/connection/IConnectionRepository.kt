package connection

/**
 * The app's connection settings, as Application reads them.
 */
interface IConnectionRepository {
    val config: ConnectionConfig
}

/**
 * entries: the key under which the SDK's encoded settings are kept.
 */
class ConnectionConfig(val entries: String)

class ConnectionRepository : IConnectionRepository {
    // the key that the SDK reads its secret from
    override val config = ConnectionConfig("sdk_secret")
}
