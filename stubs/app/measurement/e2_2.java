package app.measurement;

/**
 * Stand-in for Play services measurement's front end, as far as trigger registration uses it: i
 * is set while a trigger registration is running, j0() moves on to the next queued trigger, and
 * zzj() is its log.
 */
public class e2_2 {

    public boolean i;

    public final Log log = new Log();

    /** Checks that the call runs on the measurement worker; the stand-in has no worker to check. */
    public void I() {
    }

    /** Registers the next queued trigger; the stand-in keeps no queue. */
    public void j0() {
    }

    public Log zzj() {
        return log;
    }

    /** The measurement log; f writes errors. */
    public static final class Log {

        public final Writer f = new Writer();
    }

    public static final class Writer {

        public void c(Object arg, String message) {
            android.util.Log.e("FA", message + " " + arg);
        }
    }
}
