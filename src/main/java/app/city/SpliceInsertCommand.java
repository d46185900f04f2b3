package app.city;

import android.os.Parcel;

import java.util.Collections;
import java.util.List;

/**
 * Decoded splice_insert: the raw splice PTS, its adjusted playback position, and per-component
 * entries. The times stay unset when the insert is cancelled or immediate.
 */
public final class SpliceInsertCommand extends SpliceCommand {
    public final List components;
    public final long programSplicePlaybackPositionUs;
    public final long programSplicePts;

    public SpliceInsertCommand(long programSplicePts, long programSplicePlaybackPositionUs, List components) {
        this.programSplicePts = programSplicePts;
        this.programSplicePlaybackPositionUs = programSplicePlaybackPositionUs;
        // Read-only view of the caller's list, so later changes to that list still show through.
        this.components = Collections.unmodifiableList(components);
    }

    @Override
    public final String toString() {
        return new StringBuilder("SCTE-35 SpliceInsertCommand { programSplicePts=").append(this.programSplicePts)
                .append(", programSplicePlaybackPositionUs= ").append(this.programSplicePlaybackPositionUs).append(" }").toString();
    }

    // The components carry no fields of their own (the decoder reads and drops each one's tag and
    // time), so their count is all there is to write for them.
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.programSplicePts);
        dest.writeLong(this.programSplicePlaybackPositionUs);
        dest.writeInt(this.components.size());
    }
}
