/*
 * Callback interface that receives one TestResult each time a test result is reported.
 */
package network.listener;

import app.config2.TestResult;

public interface TestResultListener {
    void onResult(TestResult result);
}
