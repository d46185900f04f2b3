/*
 * Holds a kind tag and one PingCommand, whose parts populate fills from an IcmpTestConfig;
 * populate leaves binaryPath and destinationArg as they were.
 */
package route;

import app.config2.IcmpTestConfig;

/**
 * Kind 8: the ping command that NetTester.runPing runs, built in parts from the ping settings.
 * Each part carries its own leading space.
 */
public final class RouteDatabase {
    public final int kind;
    /**
     * Final and shared, so calling populate again overwrites its parts in place.
     */
    public final PingCommand commandParts = new PingCommand();

    public RouteDatabase(int kind) {
        this.kind = kind;
    }

    /** Fills the count, interval (seconds), size, extra options and deadline (seconds) parts. */
    public void populate(IcmpTestConfig config) {
        commandParts.countArg = " -c " + config.getTestCount();
        commandParts.intervalArg = " -i " + config.getTestPeriodSeconds();
        commandParts.sizeArg = " -s " + config.getTestSizeBytes();
        String extra = config.getTestArguments();
        // A null or empty option leaves extraArgs null instead of a lone space.
        commandParts.extraArgs = extra == null || extra.isEmpty() ? null : " " + extra;
        // Milliseconds become whole seconds, rounded down but at least 1: 2500 ms gives -w 2 and
        // 500 ms gives -w 1.
        commandParts.timeoutArg = " -w " + Math.max(1, config.getTestTimeoutMs() / 1000);
    }

    /** The parts of a ping command line, in the order they are joined. */
    public static final class PingCommand {
        public String binaryPath;
        public String countArg;
        public String intervalArg;
        public String sizeArg;
        public String extraArgs;
        public String timeoutArg;
        public String destinationArg;
    }
}
