package app.city;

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
        return kotlin.collections.a_2.l(new StringBuilder("SCTE-35 SpliceInsertCommand { programSplicePts=").append(this.programSplicePts)
                .append(", programSplicePlaybackPositionUs= "), this.programSplicePlaybackPositionUs, " }");
    }
}
