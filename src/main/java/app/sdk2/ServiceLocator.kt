package app.sdk2

import android.content.Context

import app.config2.ConfigRepository
import app.config2.SdkConfig
import app.jobs.TaskConfigMapper
import network.listener.TaskRegistry

/**
 * The SDK's service locator: it keeps the application context that the SDK is reached with and
 * hands out the parts built on it. sdkComponent is the one instance of the process.
 */
open class ServiceLocator {
	// Set by attachContext; reading context() before that throws
	// UninitializedPropertyAccessException.
	private lateinit var applicationContext: Context

	// No config has been fetched or saved in this process, so the SDK runs on its default
	// settings, which leave it enabled.
	private val sdkConfig = SdkConfig()

	/**
	 * Callers pass the application context, so the locator never holds an Activity.
	 */
	fun attachContext(context: Context) {
		applicationContext = context
	}

	/**
	 * Readies the client side before the app sends the SDK a command: the context given here is
	 * the one the SDK's parts are then built on. Called again on every command, so a later
	 * context replaces the earlier one.
	 */
	fun initializeClient(context: Context) {
		attachContext(context)
	}

	fun context(): Context = applicationContext

	fun getSdkConfig(): SdkConfig = sdkConfig

	// The tasks registered with the SDK and the config's task list; the app's speed test looks
	// its "manual" task up in one, then the other.
	private val taskRegistry = TaskRegistry()
	private val taskConfigSource = ConfigRepository()

	fun getTaskRegistry(): TaskRegistry = taskRegistry

	fun getTaskConfigSource(): ConfigRepository = taskConfigSource

	fun getTaskConfigMapper(): TaskConfigMapper = TaskConfigMapper()

	/**
	 * The id lives in the preferences file where the SDK's settings (sdk_secret) are kept, so it
	 * stays the same across restarts.
	 */
	fun getSdkIdRepository(): SdkIdRepository =
		SdkIdRepository(context().getSharedPreferences("preferences", Context.MODE_PRIVATE))

	companion object {
		@JvmStatic
		val sdkComponent: ServiceLocator = ServiceLocator()
	}
}
