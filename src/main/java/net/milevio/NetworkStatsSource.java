package net.milevio;

/**
 * Counters both in total and per uid, with getTraffic split by network, direction and kind.
 */
public interface NetworkStatsSource {

    long getTotalBytes();

    long getTotalPackets();

    long getUidBytes(int uid);

    long getUidPackets(int uid);

    long getUidDropped(int uid);

    /**
     * Returns the counter for the given network, direction and kind; may be null.
     */
    Long getTraffic(NetworkType network, Direction direction, TrafficStat stat);
}
