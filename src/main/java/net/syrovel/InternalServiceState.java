/*
 * Holds a service state code and three optional NR fields, with equality, hashing and text built
 * from all four. Two instances are equal only when state matches and each Integer field is either
 * equal or null in both.
 */
package net.syrovel;

import java.util.Objects;

public final class InternalServiceState {
    public int state;
    public Integer nrBearer;
    public Integer nrState;
    public Integer nrFrequencyRange;

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            InternalServiceState serviceState = (InternalServiceState) obj;
            if (this.state == serviceState.state) {
                return Objects.equals(this.nrState, serviceState.nrState) &&
                        Objects.equals(this.nrFrequencyRange, serviceState.nrFrequencyRange) &&
                        Objects.equals(this.nrBearer, serviceState.nrBearer);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This is the usual 31-multiplier hash, with a null field counting as 0, so state ends up
        // multiplied by 961*31*31. For example, state 1 with all fields null hashes to 923521.
        return ((((
                this.state * 961 + (this.nrBearer != null ? this.nrBearer.hashCode() : 0)) *
                31 +
                (this.nrState != null ? this.nrState.hashCode() : 0)) *
                31 +
                (this.nrFrequencyRange != null ? this.nrFrequencyRange.hashCode() : 0)));
    }

    @Override
    public final String toString() {
        // The text always shows nrStatus=null as a fixed literal that no field supplies.
        return new StringBuilder("InternalServiceState{state=")
                .append(this.state)
                .append(", nrStatus=null, nrBearer=")
                .append(this.nrBearer)
                .append(", nrState=")
                .append(this.nrState)
                .append(", nrFrequencyRange=")
                .append(this.nrFrequencyRange)
                .append('}')
                .toString();
    }
}
