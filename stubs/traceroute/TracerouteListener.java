package traceroute;

/**
 * What the traceroute library (the stand-in Traceroute beside this file) reports of a trace: its
 * endpoint and the address it resolved to, its start, a line per hop, each hop's result as JSON,
 * errors, and its end.
 */
public interface TracerouteListener {
    void onEndpoint(String endpoint);

    void onEndpointResolved(String ipAddress);

    void onStart(String logMessage);

    void onProgress(String logMessage);

    void onResult(String jsonStringResult);

    void onError(String logMessage);

    void onFinish(String logMessage);
}
