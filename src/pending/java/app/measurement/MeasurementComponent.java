package app.measurement;

/**
 * A component that moves through {@link #initialize()} at most once, after which
 * {@link #onInitialize()} provides the actual setup logic.
 */
public abstract class MeasurementComponent extends androidx.media3.common.f {
    public boolean initialized;

    public MeasurementComponent(AppComponents context) {
        super(context);
        ((AppComponents) this.a_3).createdComponents++;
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
        // The inverted result is deliberate: true means the subclass is still not ready, so the
        // component stays uninitialized and initialize() may be called again.
        if (!onInitialize()) {
            ((AppComponents) this.a_3).initializedComponents.incrementAndGet();
            initialized = true;
        }
    }

    /**
     * Implemented by subclasses to initialize resources. Returning {@code true} leaves the
     * component unmarked as initialized.
     */
    public abstract boolean onInitialize();
}
