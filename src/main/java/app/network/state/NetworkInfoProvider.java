/*
 * Declares getters for network and carrier details, most of them taking an int index or value that
 * selects the item asked about. Most return Integer, Boolean or String rather than primitives,
 * which lets an implementation return null.
 */
package app.network.state;

import java.util.List;

public interface NetworkInfoProvider {
    Integer getBandwidth(int index);
    String getCarrierName(int index);
    Integer getChannel();
    String getCountryCode(int value);
    Boolean isRoaming(int index);
    Boolean isAvailable(int index);

    Boolean isMetered(int index);

    Boolean isConnected(int index);

    Integer getSignalLevel(int index);

    int getActiveCount();

    String getNetworkName(int index);

    int getTotalCount();


    int getCarrierCount();

    String getOperatorName();

    String getTechnology(int value);

    List getNeighbours();

    Integer getMaxSignal();

    int getSlotCount();

    Integer getFrequency();

    Integer getRssi(int value);

    Boolean isEnabled(int value);

    Integer getLatency(int value);

    int getPriority();

    Boolean isSecure(int value);
}
