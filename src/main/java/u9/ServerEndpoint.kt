package u9

/**
 * The server an upload goes to: its name in the config's server list and the URL built for it.
 */
class ServerEndpoint(
    @JvmField val name: String,
    @JvmField val url: String
)
