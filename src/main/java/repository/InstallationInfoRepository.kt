package repository

import app.storage.KeyValueRepository

/**
 * What the SDK keeps about this installation in its key-value store: the app's visibility times
 * and the last initialisation time.
 */
class InstallationInfoRepository(val keyValueRepository: KeyValueRepository)
