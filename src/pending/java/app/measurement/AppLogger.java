/*
 * Formats log messages and sends them to logcat and, for warnings and errors, to a deferred task
 * on the app's scheduler. log() writes to logcat only when the tag is loggable at that priority
 * and toService is false. When priority is 5 or more and throttled is false, it also posts a
 * DeferredLogTask. formatMessage joins a format string and up to three values, each passed through
 * formatValue. In compact mode formatValue hides numbers, throwable messages and plain objects.
 * The tag comes from the app id, or "FA" if that is null, and is cached under a lock.
 */
package app.measurement;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.j8_2;

public final class AppLogger extends BaseHelper {
  public final LogLevelLogger debugLogger;
  public final LogLevelLogger errorLogger;
  public final LogLevelLogger errorLoggerCompact;
  public final LogLevelLogger errorLoggerPlain;
  public String tag;
  public char firstChar;
    public long timestamp;
    public final LogLevelLogger verboseLogger;
  public final LogLevelLogger warnLogger;
  public final LogLevelLogger warnLoggerCompact;
  public final LogLevelLogger warnLoggerPlain;
  public final LogLevelLogger infoLogger;

  public AppLogger(AppMeasurementImpl appImpl) {
    super(appImpl);
    this.timestamp = -1L;
    // Priorities follow the android.util.Log constants: 6 ERROR, 5 WARN, 4 INFO, 3 DEBUG, 2
    // VERBOSE. Error and warn each get three loggers that differ only in the two boolean flags.
    this.errorLogger = new LogLevelLogger(this, 6, false, false);
    this.errorLoggerCompact = new LogLevelLogger(this, 6, true, false);
    this.errorLoggerPlain = new LogLevelLogger(this, 6, false, true);
    this.warnLogger = new LogLevelLogger(this, 5, false, false);
    this.warnLoggerCompact = new LogLevelLogger(this, 5, true, false);
    this.warnLoggerPlain = new LogLevelLogger(this, 5, false, true);
    this.infoLogger = new LogLevelLogger(this, 4, false, false);
    this.debugLogger = new LogLevelLogger(this, 3, false, false);
    this.verboseLogger = new LogLevelLogger(this, 2, false, false);
    this.firstChar = '\000';
  }

  /**
   * Wrapping a value makes formatValue print its text even in compact mode. A null input stays
   * null, which formats as an empty string and is then left out of the message.
   */
  public static SensitiveValue sensitive(String value) {
    return value == null ? null : new SensitiveValue(value);
  }

  public static String formatValue(Object value, boolean compact) {
    if (value == null)
      return "";
    // Integers are widened to Long so both types share the numeric path below.
    if (value instanceof Integer)
      value = (long) (Integer) value;
    String prefix = "";
    if (value instanceof Long) {
      if (!compact)
        return String.valueOf(value);
      // Small magnitudes (-99 to 99) are not secret enough to hide, so they print exactly in both
      // modes.
      if (Math.abs((Long) value) < 100L)
        return String.valueOf(value);
      // Compact form hides the exact number behind its order-of-magnitude range
      if (String.valueOf(value).charAt(0) == '-')
        prefix = "-";
      // Example: -4321 gives absValue "4321" of length 4, lowerBound 1000 and upperBound 9999,
      // producing "-1000...-9999".
      String absValue = String.valueOf(Math.abs((Long) value));
      long lowerBound = Math.round(Math.pow(10.0D, (absValue.length() - 1)));
      long upperBound = Math.round(Math.pow(10.0D, absValue.length()) - 1L);
      return (new StringBuilder(String.valueOf(prefix).length() + 43 + String.valueOf(prefix).length())).append(prefix).append(lowerBound).append("...").append(prefix).append(upperBound).toString();
    }
    if (value instanceof Boolean)
      return String.valueOf(value);
    if (value instanceof Throwable) {
      Throwable throwable = (Throwable) value;
      // Compact mode keeps only the exception class name and leaves out its message.
      StringBuilder sb = new StringBuilder(compact ? throwable.getClass().getName() : throwable.toString());
      String appPackage = packageOf(AppMeasurementImpl.class.getCanonicalName());
      StackTraceElement[] elements = throwable.getStackTrace();
      // Append the first frame that belongs to the measurement package
      for (StackTraceElement element : elements) {
        // Native frames are skipped, and only the first matching frame is appended, giving "Name:
        // frame".
        if (!element.isNativeMethod()) {
          String className = element.getClassName();
          if (className != null && packageOf(className).equals(appPackage)) {
            sb.append(": ").append(element);
            break;
          }
        }
      }
      return sb.toString();
    }
    // SensitiveValue text is printed in both modes, while any other object becomes "-" in compact
    // mode.
    return (value instanceof SensitiveValue) ? ((SensitiveValue) value).text : (compact ? "-" : String.valueOf(value));
  }

  /**
   * Empty pieces are dropped. The format is followed by ": ", and values are separated by ", ".
   * For example, format "Event" with 5, null and "x" gives "Event: 5, x" non-compact and "Event:
   * 5, -" compact.
   */
  public static String formatMessage(boolean compact, String format, Object message, Object key, Object value) {
    if (format == null)
      format = "";
    String value1 = formatValue(message, compact);
    String value2 = formatValue(key, compact);
    String value3 = formatValue(value, compact);
    StringBuilder sb = new StringBuilder();
    String delimiter = "";
    if (!TextUtils.isEmpty(format)) {
      sb.append(format);
      delimiter = ": ";
    }
    if (!TextUtils.isEmpty(value1)) {
      sb.append(delimiter).append(value1);
      delimiter = ", ";
    }
    if (!TextUtils.isEmpty(value2)) {
      sb.append(delimiter).append(value2);
      delimiter = ", ";
    }
    if (!TextUtils.isEmpty(value3)) {
      sb.append(delimiter).append(value3);
    }
    return sb.toString();
  }

  public final void log(int priority, boolean toService, boolean throttled, String message, Object value, Object keyOrValue, Object bucket) {
    if (!toService && isLoggable(priority)) {
      String tag = getTag();
      // Local output always uses the non-compact form.
      Log.println(priority, tag, formatMessage(false, message, value, keyOrValue, bucket));
    }
    if (!throttled && priority >= 5) {
      // Posting to the scheduler requires a non-null message.
      Preconditions.checkNotNull(message);
      ExecutorGuard scheduler = ((AppMeasurementImpl) this.app).scheduler;
      if (scheduler == null) {
        Log.println(6, getTag(), "Scheduler not set. Not logging error/warn");
        return;
      }
      // If there is no ready scheduler, the warning or error is reported once to logcat and then
      // dropped.
      if (!scheduler.ready) {
        Log.println(6, getTag(), "Scheduler not initialized. Not logging error/warn");
        return;
      }
      // Clamps the priority into 0..8 before it is handed to the deferred task.
      if (priority < 0)
        priority = 0;
      if (priority >= 9)
        priority = 8;
      scheduler.post(new DeferredLogTask(this, priority, message, value, keyOrValue, bucket));
    }
  }

  /**
   * Returns the text before the last dot, so "a.b.C" gives "a.b". A name with no dot is returned
   * unchanged unless the stripSuffix flag evaluates true, in which case the result is "". A null
   * or empty name also gives "".
   */
  public static String packageOf(String className) {
    if (!TextUtils.isEmpty(className)) {
      int lastDot = className.lastIndexOf('.');
      if (lastDot != -1)
        return className.substring(0, lastDot);
      j8_2.s.get();
      if (!(Boolean) FeatureFlags.stripSuffix.evaluate(null))
        return className;
    }
    return "";
  }

  public final LogLevelLogger getDebugLogger() {
    return this.debugLogger;
  }

  public final LogLevelLogger getErrorLogger() {
    return this.errorLogger;
  }

  public final LogLevelLogger getVerboseLogger() {
    return this.verboseLogger;
  }

  public final LogLevelLogger getWarnLogger() {
    return this.warnLogger;
  }

  /**
   * The lock makes the lazy initialisation happen once across threads, and later calls reuse the
   * cached tag.
   */
  public final String getTag() {
    synchronized (this) {
      if (this.tag == null) {
        String name = ((AppMeasurementImpl) this.app).appId;
        this.tag = (name == null) ? "FA" : name;
      }
      Preconditions.checkNotNull(this.tag);
      return this.tag;
    }
  }

  @Override
  public final boolean onInitialize() {
    return false;
  }

  public final boolean isLoggable(int priority) {
    // The system log level set for this tag decides whether log() writes locally.
    return Log.isLoggable(getTag(), priority);
  }
}
