/*
 * Immutable value holder for an enabled flag and three long limits: minimum download, minimum
 * upload and maximum latency. The fields are final and set once. equals, hashCode and toString all
 * cover all four.
 */
package app.config;

public final class RocketConfig {
    public final boolean enabled;
    public final long maximumLatencyMs;
    public final long minimumDownloadKb;
    public final long minimumUploadKb;

    public RocketConfig(boolean enabled, long minimumDownloadKb, long minimumUploadKb, long maximumLatencyMs) {
        this.enabled = enabled;
        this.minimumDownloadKb = minimumDownloadKb;
        this.minimumUploadKb = minimumUploadKb;
        this.maximumLatencyMs = maximumLatencyMs;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RocketConfig)) {
            return false;
        }
        RocketConfig rocketConfig = (RocketConfig) other;
        return this.enabled == rocketConfig.enabled && this.minimumDownloadKb == rocketConfig.minimumDownloadKb && this.minimumUploadKb == rocketConfig.minimumUploadKb && this.maximumLatencyMs == rocketConfig.maximumLatencyMs;
    }

    public final int hashCode() {
        // Uses the same multiplier-31 fold. With enabled true and all limits 0,
        // Boolean.hashCode(true)=1231 is multiplied by 31 three times, giving 36672721.
        // Long.hashCode mixes both 32-bit halves, so a limit above the int range still changes the
        // hash.
        return Long.hashCode(this.maximumLatencyMs) + (Long.hashCode(this.minimumUploadKb) + (Long.hashCode(this.minimumDownloadKb) + Boolean.hashCode(this.enabled) * 31) * 31) * 31;
    }

    public final String toString() {
        return "RocketConfig(enabled=" + this.enabled + ", minimumDownloadKb=" + this.minimumDownloadKb + ", minimumUploadKb=" + this.minimumUploadKb + ", maximumLatencyMs=" + this.maximumLatencyMs + ")";
    }
}
