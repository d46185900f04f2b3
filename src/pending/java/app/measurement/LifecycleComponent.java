/*
 * Gives guard-based components a one-way initialization state. The constructor counts each
 * instance on the hub. initialize throws on a second call; otherwise it runs the subclass hook,
 * increments the hub's initialized count and then sets the flag that assertInitialized checks.
 */
package app.measurement;

/** A guard component that moves through {@link #initialize()} once. */
public abstract class LifecycleComponent extends ComponentHelper {
    public boolean initialized;

    public LifecycleComponent(AnalyticsGuard guard) {
        super(guard);
        hub.createdComponents++;
    }

    public final void assertInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        onInitialize();
        this.hub.initializedComponents++;
        initialized = true;
    }

    public abstract boolean onInitialize();
}
