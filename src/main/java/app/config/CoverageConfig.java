/*
 * Immutable value holder for coverage-map settings: a default, minimum and maximum coverage zoom,
 * a 5G coverage flag, and a minimum and maximum zoom for network ranking. All six fields are final
 * and set once by the constructor. equals, hashCode and toString each cover all six, so two
 * instances built from the same values compare equal and hash alike.
 */
package app.config;

public final class CoverageConfig {
    public final boolean coverage5gEnabled;
    public final int coverageDefaultZoom;
    public final int coverageMaxZoom;
    public final int coverageMinZoom;
    public final int networkRankMaxZoom;
    public final int networkRankMinZoom;

    /**
     * The parameter order differs from the field declaration order: default, min and max coverage
     * zoom, then the 5G flag, then rank min and max. No range checks are made, so a min above its
     * max is stored as given.
     */
    public CoverageConfig(int coverageDefaultZoom, int coverageMinZoom, int coverageMaxZoom, boolean coverage5gEnabled, int networkRankMinZoom, int networkRankMaxZoom) {
        this.coverageDefaultZoom = coverageDefaultZoom;
        this.coverageMinZoom = coverageMinZoom;
        this.coverageMaxZoom = coverageMaxZoom;
        this.coverage5gEnabled = coverage5gEnabled;
        this.networkRankMinZoom = networkRankMinZoom;
        this.networkRankMaxZoom = networkRankMaxZoom;
    }

    /**
     * Compares every field. The instanceof test also returns false for null.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CoverageConfig)) {
            return false;
        }
        CoverageConfig coverageConfig = (CoverageConfig) other;
        return this.coverageDefaultZoom == coverageConfig.coverageDefaultZoom && this.coverageMinZoom == coverageConfig.coverageMinZoom && this.coverageMaxZoom == coverageConfig.coverageMaxZoom && this.coverage5gEnabled == coverageConfig.coverage5gEnabled && this.networkRankMinZoom == coverageConfig.networkRankMinZoom && this.networkRankMaxZoom == coverageConfig.networkRankMaxZoom;
    }

    public final int hashCode() {
        // Folds the fields in constructor order with multiplier 31, and int overflow wraps
        // silently. Example: default 1, all other ints 0, flag false gives 1*31=31, *31=961,
        // *31=29791, plus Boolean.hashCode(false)=1237 gives 31028, *31=961868, *31=29817908.
        return Integer.hashCode(this.networkRankMaxZoom) + (Integer.hashCode(this.networkRankMinZoom) + (Boolean.hashCode(this.coverage5gEnabled) + (Integer.hashCode(this.coverageMaxZoom) + (Integer.hashCode(this.coverageMinZoom) + Integer.hashCode(this.coverageDefaultZoom) * 31) * 31) * 31) * 31) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("CoverageConfig(coverageDefaultZoom=");
        sb.append(this.coverageDefaultZoom);
        sb.append(", coverageMinZoom=");
        sb.append(this.coverageMinZoom);
        sb.append(", coverageMaxZoom=");
        sb.append(this.coverageMaxZoom);
        sb.append(", coverage5gEnabled=");
        sb.append(this.coverage5gEnabled);
        sb.append(", networkRankMinZoom=");
        sb.append(this.networkRankMinZoom);
        sb.append(", networkRankMaxZoom=");
        return sb.append(this.networkRankMaxZoom).append(')').toString();
    }
}
