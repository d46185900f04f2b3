package command

/**
 * One action that the SDK's service runs for an intent from the app, on the SDK's executor.
 */
interface Command {
	fun run()
}
