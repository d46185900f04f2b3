/*
 * Groups the SDK's device, telephony, app, installation, permission, location, storage, language,
 * screen, key-value, consent and process sources into one holder that is passed as a single
 * argument.
 */
package app.sdk2

import app.sensing.DeviceHelper
import app.measurement.RouteDatabase
import app.network.ServiceHolder
import app.permissions.PermissionChecker
import app.consent.GdprConsentStore
import app.process.ProcessChecker
import app.language.LanguageInfo
import app.repository.InstallationInfoRepository
import app.repository.KeyValueRepository
import app.repository.LocationRepository
import app.storage.ScreenInfo
import app.storage2.StorageInfo
import app.trigger.TelephonyFactory
import io.sentry.internal.debugmeta.c_2

/**
 * Holds no logic and every field is a read-only val set at construction; parentApplication carries
 * the AppInfo values computed when that object was built, and configRepository and ramInfo share
 * the type c_2.
 */
internal class SdkDependencies(
	val deviceHardware: RouteDatabase,
	val telephonyFactory: TelephonyFactory,
	val parentApplication: AppInfo,
	val dateTimeRepository: DeviceHelper,
	val installationInfoRepository: InstallationInfoRepository,
	val configRepository: c_2,
	val secureInfoRepository: ServiceHolder,
	val permissionChecker: PermissionChecker,
	val locationRepository: LocationRepository,
	val ramInfo: c_2,
	val storageInfo: StorageInfo,
	val languageInfo: LanguageInfo,
	val screenInfo: ScreenInfo,
	val keyValueRepository: KeyValueRepository,
	val metadataStorage: GdprConsentStore,
	val processChecker: ProcessChecker,
)
