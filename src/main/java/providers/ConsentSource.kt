/*
 * One nullable getter, so every caller must handle null.
 */
package providers

import consent.ConsentOptionsImpl

/**
 * Where a task's run finds the consent options to refresh before an immediate schedule's run;
 * null when there are none.
 */
interface ConsentSource {
    fun consentOptions(): ConsentOptionsImpl?
}
