package speedtest

/** A speed-test server of the config: its name and the URL of its endpoint. */
class SpeedTestServer(
    @JvmField val name: String,
    @JvmField val endpoint: String
)
