/*
 * The callback of a host lookup: its details come as key-value pairs, and a success gives the
 * resolved address and name along with the URL.
 */
package network;

import telemetry.data.KeyValuePair;

/**
 * Told by DataLoadTask's host lookup (its other task types): the URL it looks up, then the host's
 * address and canonical name, or the failure with the URL.
 */
public interface IpHostListener {
    void onUrlReceived(KeyValuePair[] details);

    void onError(KeyValuePair[] details);

    void onResolved(String hostAddress, String canonicalHostName, String url);
}
