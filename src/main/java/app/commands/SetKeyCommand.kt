/*
 * Validates the key and, when the value is neither null nor blank, stores it under that key in the
 * repository. An invalid key throws before anything is written.
 */
package app.commands

import command.Command
import exceptions.InvalidKeyException2
import app.storage.KeyValueRepository
import validation.KeyValidator

data class SetKeyCommand(
    private val keyValueRepository: KeyValueRepository,
    private val key: String?,
    private val value: String?,
    private val keyValidator: KeyValidator
) : Command {

    override fun run() {
        validateKey(key)

        // A null or blank value is skipped without error, and any earlier entry stays as it was.
        value?.takeUnless { it.isBlank() }?.let {
            keyValueRepository[key!!] = it
            // Message is only built for logging
            "Set $key to $it"
        }
    }

    @Throws(InvalidKeyException2::class)
    private fun validateKey(key: String?) {
        if (key.isNullOrBlank() || keyValidator.isValidKeyForFeature(key).not())
            throw InvalidKeyException2("The key provided is not valid, Returning")
    }
}
