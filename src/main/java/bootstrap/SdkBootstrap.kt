package bootstrap

import android.content.Context

import app.sdk2.ServiceLocator

/**
 * The first step of the SDK's start in its process (SyncTaskRecord kind 11): the SDK's parts are
 * built on the application context given here.
 */
object SdkBootstrap {
	@JvmStatic
	fun initialize(context: Context) {
		ServiceLocator.sdkComponent.attachContext(context.applicationContext)
	}
}
