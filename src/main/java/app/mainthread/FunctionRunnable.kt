package app.mainthread

// Runnable that calls a function with no parameters; kind is 0 for actions posted by MainThreadRunner
class FunctionRunnable<T : Function0<Unit>>(val function: T, val kind: Int) : Runnable {
    /**
     * Runs the stored function on whatever thread calls run.
     */
    override fun run() {
        function.invoke()
    }
}
