/*
 * Decodes one SCTE-35 splice_info_section buffer into at most one splice command entry. A bit
 * reader reads the 14-byte header fields, and a byte reader over the same bytes skips that header
 * and parses the command body by type (0 null, 4 schedule, 5 insert, 6 time signal, 255 private);
 * any other type gives an empty result. A timestamp adjuster kept in ptsAdjuster across calls
 * turns stream times into playback positions. It is rebuilt whenever the buffer's subsample offset
 * differs from the one it holds.
 */
package app.city;

import androidx.media3.common.j0;
import androidx.media3.common.k0_2;

import app.brabevik.MonitorSupport;

import app.sensing.ComponentSplice;

import i3.BitReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import p1.LocationTaskRecord;
import p1.SessionTimer;

import t2.Helpers;

public final class SpliceInfoDecoder extends a.EdgeToEdgeHelper {
    /**
     * Both readers are reset onto each buffer at the start of decode and reused across calls.
     */
    public final BitReader bitReader;
    public final SessionTimer data;
    /**
     * Kept between calls; it is null until the first decode.
     */
    public LocationTaskRecord ptsAdjuster;

    public SpliceInfoDecoder() {
        this.data = new SessionTimer();
        this.bitReader = new BitReader();
    }

    @Override
    public final k0_2 decode(Helpers dataSpec, ByteBuffer buffer) {
        List unmodifiableList;
        j0[] entries;
        long streamTimeUs;
        SpliceCommand inputTimestamp;
        SessionTimer byteData = this.data;
        BitReader reader = this.bitReader;
        boolean notCancelled = true;
        // Recreate the timestamp adjuster unless it already matches this buffer's subsample offset
        LocationTaskRecord currentAdjuster = this.ptsAdjuster;
        boolean sameOffset = false;
        if (currentAdjuster != null) {
            long offsetUs;
            // The adjuster's offset is read under the adjuster's own monitor.
            synchronized (currentAdjuster) {
                offsetUs = currentAdjuster.timestampOffsetUs;
            }
            sameOffset = dataSpec.subsampleOffsetUs == offsetUs;
        }
        // Runs on the first call or after an offset change: e.g. timeUs 5,000,000 and
        // subsampleOffsetUs 1,000,000 build a new adjuster from 5,000,000 and feed it 4,000,000 as
        // a sample timestamp.
        if (!sameOffset) {
            this.ptsAdjuster = new LocationTaskRecord(dataSpec.timeUs);
            this.ptsAdjuster.adjustSampleTimestamp(dataSpec.timeUs - dataSpec.subsampleOffsetUs);
        }
        byte[] array = buffer.array();
        int limit = buffer.limit();
        // Both readers start at byte 0 of the same array but advance independently, bounded by the
        // buffer's limit rather than the array length.
        byteData.reset(array, limit);
        reader.reset(array, limit);
        // The 39 bits cover table_id (8), section_syntax_indicator (1), private_indicator (1),
        // reserved (2), section_length (12), protocol_version (8), encrypted_packet (1) and
        // encryption_algorithm (6).
        reader.skipBits(39);
        // pts_adjustment is 33 bits wide, read as one top bit shifted above 32 low bits.
        long ptsAdjustment = ((long) reader.readBits(1) << 32) | reader.readBits(32);
        // These 20 bits are cw_index (8) and tier (12).
        reader.skipBits(20);
        int spliceCommandLength = reader.readBits(12);
        int spliceCommandType = reader.readBits(8);
        // The bit reader has now consumed 39+33+20+12+8 = 112 bits, which is 14 bytes, so the byte
        // reader skips the same 14 to land on the command body.
        byteData.skipBytes(14);
        // Dispatch on the splice command type
        if (spliceCommandType != 0) {
            if (spliceCommandType != 255) {
                if (spliceCommandType != 4) {
                    if (spliceCommandType != 5) {
                        // For type 6, the parsed splice time is kept as the stream time and,
                        // through the adjuster, also yields a playback position.
                        if (spliceCommandType == 6) {
                            LocationTaskRecord timeSignalAdjuster = this.ptsAdjuster;
                            streamTimeUs = TimeSignalCommand.parseSpliceTime(ptsAdjustment, byteData);
                            long playbackPositionUs = timeSignalAdjuster.adjustTsTimestamp(streamTimeUs);
                            inputTimestamp = new TimeSignalCommand(1, streamTimeUs, playbackPositionUs);
                        } else {
                            // Unrecognised types leave no command, which produces the empty result
                            // below.
                            inputTimestamp = null;
                        }
                    } else {
                        // For type 5 (splice insert), the 4-byte event id is read and dropped, and
                        // the top bit of the next byte marks the event cancelled; a cancelled
                        // event keeps the time at Long.MIN_VALUE + 1 and the components empty.
                        LocationTaskRecord insertAdjuster = this.ptsAdjuster;
                        byteData.readUnsignedInt();
                        if ((byteData.readUnsignedByte() & 128) != 0) {
                            notCancelled = false;
                        }
                        unmodifiableList = Collections.EMPTY_LIST;
                        long spliceTime = -9223372036854775807L;
                        if (notCancelled) {
                            // The flag bits are 0x40 program splice, 0x20 duration present and
                            // 0x10 splice immediate; a program splice reads a time only when it is
                            // not immediate.
                            int flags = byteData.readUnsignedByte();
                            boolean programSplice = (flags & 64) != 0;
                            boolean hasDuration = (flags & 32) != 0;
                            boolean spliceImmediate = (flags & 16) != 0;
                            if (programSplice && !spliceImmediate) {
                                spliceTime = TimeSignalCommand.parseSpliceTime(ptsAdjustment, byteData);
                            }
                            if (!programSplice) {
                                // Each component has one tag byte, plus a time unless the splice
                                // is immediate; every entry added holds no fields, so only the
                                // count reaches the command.
                                int componentCount = byteData.readUnsignedByte();
                                ArrayList components = new ArrayList(componentCount);
                                for (int index = 0; index < componentCount; index++) {
                                    byteData.readUnsignedByte();
                                    long componentTime = !spliceImmediate ? TimeSignalCommand.parseSpliceTime(ptsAdjustment, byteData) : -9223372036854775807L;
                                    Object instance = MonitorSupport.INSTANCE;
                                    insertAdjuster.adjustTsTimestamp(componentTime);
                                    components.add(new MonitorSupport());
                                }
                                unmodifiableList = components;
                            }
                            // A duration takes 5 bytes; after it, program id (2), avail number (1)
                            // and avails expected (1) end the event.
                            if (hasDuration) {
                                byteData.readUnsignedByte();
                                byteData.readUnsignedInt();
                            }
                            byteData.readUnsignedShort();
                            byteData.readUnsignedByte();
                            byteData.readUnsignedByte();
                        }
                        streamTimeUs = spliceTime;
                        // When no time was read (cancelled, immediate or component mode),
                        // Long.MIN_VALUE + 1 is stored and still passed through the adjuster.
                        inputTimestamp = new SpliceInsertCommand(streamTimeUs, insertAdjuster.adjustTsTimestamp(streamTimeUs), unmodifiableList);
                    }
                } else {
                    // For type 4 (splice schedule), each event reads the same fields as an insert,
                    // but its times are 4-byte values read and dropped; a cancelled event is still
                    // added with no components, so a count of 2 with one cancelled yields two
                    // events.
                    int eventCount = byteData.readUnsignedByte();
                    ArrayList events = new ArrayList(eventCount);
                    for (int index = 0; index < eventCount; index++) {
                        byteData.readUnsignedInt();
                        notCancelled = (byteData.readUnsignedByte() & 128) == 0;
                        ArrayList componentsFromBuffer = new ArrayList();
                        if (notCancelled) {
                            int flags = byteData.readUnsignedByte();
                            boolean programSplice = (flags & 64) != 0;
                            boolean hasDuration = (flags & 32) != 0;
                            if (programSplice) {
                                SessionTimer sessionTimer = byteData;
                                sessionTimer.readUnsignedInt();
                            }
                            if (!programSplice) {
                                int componentCount = byteData.readUnsignedByte();
                                componentsFromBuffer = new ArrayList(componentCount);
                                for (int componentIndex = 0; componentIndex < componentCount; componentIndex++) {
                                    byteData.readUnsignedByte();
                                    byteData.readUnsignedInt();
                                    componentsFromBuffer.add(new ComponentSplice(0));
                                }
                            }
                            if (hasDuration) {
                                byteData.readUnsignedByte();
                                byteData.readUnsignedInt();
                            }
                            byteData.readUnsignedShort();
                            byteData.readUnsignedByte();
                            byteData.readUnsignedByte();
                        }
                        events.add(new SpliceEvent(0, componentsFromBuffer));
                    }
                    unmodifiableList = events;
                    inputTimestamp = new SpliceScheduleCommand(unmodifiableList);
                }
            } else {
                // For type 255 (private command), a 4-byte identifier is followed by the rest of
                // the command length: length 10 leaves 6 private bytes, and a length under 4 makes
                // the array size negative and throws.
                long identifier = byteData.readUnsignedInt();
                int privateLength = spliceCommandLength - 4;
                byte[] data = new byte[privateLength];
                byteData.readBytes(0, privateLength, data);
                inputTimestamp = new TimeSignalCommand(0, identifier, ptsAdjustment);
            }
        } else {
            // Type 0 (splice null) has no body to read.
            inputTimestamp = new SpliceNullCommand();
        }
        // An unknown type gives zero entries rather than a null result.
        if (inputTimestamp == null) {
            entries = new j0[0];
        } else {
            entries = new j0[1];
            entries[0] = inputTimestamp;
        }
        return new k0_2(entries);
    }
}
