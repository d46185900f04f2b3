/*
 * Callback interface that receives one SpeedResult each time a speed result arrives.
 */
package network.listener;

import app.config2.SpeedResult;

public interface SpeedResultListener {
    void onSpeedResult(SpeedResult result);
}
