/*
 * Reads and writes the GDPR consent flag as a boolean under one key string that both methods share
 * in the repository.
 */
package app.consent

import app.storage.KeyValueRepository

// variant does not change the behaviour.
class GdprConsentStore(val keyValueRepository: KeyValueRepository, variant: Int) {
    fun isGdprConsentGiven(): Boolean = keyValueRepository.getBoolean("gdpr_consent_given")

    fun setGdprConsentGiven(consentGiven: Boolean) = keyValueRepository.putBoolean("gdpr_consent_given", consentGiven)
}
