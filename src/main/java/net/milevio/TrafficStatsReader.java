/*
 * Adapts TrafficStats' device-wide and per-UID counters to NetworkStatsSource by summing the
 * received and transmitted counts. getTraffic takes the byte or packet counter for one direction,
 * for the mobile networks and for all networks, and splits it between cell and the rest.
 */
package net.milevio;

import android.net.TrafficStats;

/**
 * The device's traffic counters from Android's TrafficStats. The cell counters are the mobile
 * ones and the Wi-Fi counters the totals less those. TrafficStats keeps no dropped counts, so
 * DROPPED reads null, as does a counter that the device does not keep (UNSUPPORTED).
 */
public final class TrafficStatsReader implements NetworkStatsSource {

    @Override
    public long getTotalBytes() {
        // Received plus transmitted, as TrafficStats counts them since the device booted.
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    }

    @Override
    public long getTotalPackets() {
        return TrafficStats.getTotalRxPackets() + TrafficStats.getTotalTxPackets();
    }

    @Override
    public long getUidBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
    }

    @Override
    public long getUidPackets(int uid) {
        return TrafficStats.getUidRxPackets(uid) + TrafficStats.getUidTxPackets(uid);
    }

    // TrafficStats keeps no dropped counts.
    @Override
    public long getUidDropped(int uid) {
        return 0L;
    }

    @Override
    public Long getTraffic(NetworkType network, Direction direction, TrafficStat stat) {
        long mobile;
        long total;
        boolean tx = direction == Direction.TX;
        // Only BYTES and PACKETS have TrafficStats counters; any other stat returns null before
        // any counter is read.
        switch (stat) {
            case BYTES:
                mobile = tx ? TrafficStats.getMobileTxBytes() : TrafficStats.getMobileRxBytes();
                total = tx ? TrafficStats.getTotalTxBytes() : TrafficStats.getTotalRxBytes();
                break;
            case PACKETS:
                mobile = tx ? TrafficStats.getMobileTxPackets() : TrafficStats.getMobileRxPackets();
                total = tx ? TrafficStats.getTotalTxPackets() : TrafficStats.getTotalRxPackets();
                break;
            default:
                return null;
        }
        // Checked before subtracting, so an unsupported counter never turns into a made-up Wi-Fi
        // figure.
        if (mobile == TrafficStats.UNSUPPORTED || total == TrafficStats.UNSUPPORTED) return null;
        // Example: with 1,000 bytes received in total, 300 of them mobile, CELL gets 300 and any
        // other network type gets 700.
        return network == NetworkType.CELL ? mobile : total - mobile;
    }
}
