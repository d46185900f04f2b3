/*
 * Reads metadata samples from the stream, decodes them, and delivers each result once playback
 * reaches its time. render reads one buffer at a time, decodes it with a decoder created per
 * stream in onStreamChanged, and flattens nested entries through decodeEntries. At most one
 * pending k0_2 is held until toOffsetTime(positionUs) catches up. Delivery goes through the
 * looper's handler when a looper was given, otherwise directly to dispatchMetadata, which updates
 * the player's metadata and queues listener events.
 */
package app.metadata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.media3.common.h0_2;
import androidx.media3.common.i0_2;
import androidx.media3.common.j0;
import androidx.media3.common.k0_2;
import androidx.media3.common.r_2;

import media.source.StreamId;

import java.util.ArrayList;

import app.buffer.MetadataBuffer;
import app.decode.EdgeToEdgeHelper;
import app.event.BundleResult2;
import app.network.monitor.SpringAnimator;

import app.util.Checks;
import app.util.ConsentResult;
import app.util.Platform;

import app.player.RendererBase;
import app.player.Capabilities;
import app.player.SyncTaskRecord;
import app.player.PlayerCore;

public final class MetadataRenderer extends RendererBase implements Handler.Callback {
    public final Handler handler;
    /**
     * inputEnded is set by an end-flag buffer. outputEnded is set only once input has ended and
     * nothing is pending, and isEnded reports it.
     */
    public boolean inputEnded;
    public final Helpers decoderFactory;
    public final MetadataBuffer buffer;
    /**
     * The single decoded item waiting for its time. Its b field is relative to streamOffsetUs, as
     * produced by toOffsetTime.
     */
    public k0_2 pendingMetadata;
    /**
     * -9223372036854775807L marks the offset as unset. toOffsetTime rejects that value, and
     * onDisabled restores it.
     */
    public long streamOffsetUs;
    public final SyncTaskRecord output;
    public EdgeToEdgeHelper decoder;
    public boolean outputEnded;
    /**
     * Taken from the last format read and set on each buffer before it is decoded.
     */
    public long subsampleOffsetUs;

    public MetadataRenderer(SyncTaskRecord syncTaskRecord, Looper looper) {
        super(5);
        this.output = syncTaskRecord;
        // Without a looper, metadata is dispatched synchronously inside render.
        if (looper == null) {
            this.handler = null;
        } else {
            this.handler = new Handler(looper, this);
        }
        this.decoderFactory = Helpers.DEFAULT;
        this.buffer = new MetadataBuffer(1);
        this.streamOffsetUs = -9223372036854775807L;
    }

    /**
     * Both the time and the stream offset must be set, or checkState fails. For example, offset
     * 1000 and time 1500 give 500.
     */
    public final long toOffsetTime(long timeUs) {
        Checks.checkState(timeUs != -9223372036854775807L);
        Checks.checkState(this.streamOffsetUs != -9223372036854775807L);
        return timeUs - this.streamOffsetUs;
    }

    @Override
    public final int supportsFormat(r_2 format) {
        if (this.decoderFactory.supports(format)) {
            // Supported formats report level 4 when format.O is 0 and level 2 otherwise.
            // Unsupported formats report 0.
            return Capabilities.create(format.O == 0 ? 4 : 2, 0, 0, 0);
        }
        return Capabilities.create(0, 0, 0, 0);
    }

    @Override
    public final String getName() {
        return "MetadataRenderer";
    }

    @Override
    public final void onPositionReset(boolean flag, long positionUs) {
        // Clearing the pending item and both end flags makes render start reading again from the
        // new position.
        this.pendingMetadata = null;
        this.inputEnded = false;
        this.outputEnded = false;
    }

    @Override
    public final void onStreamChanged(r_2[] formats, long startPositionUs, long offsetUs, StreamId streamId) {
        // A new decoder is created for each stream, and only the first format is used.
        this.decoder = this.decoderFactory.createDecoder(formats[0]);
        k0_2 metadata = this.pendingMetadata;
        if (metadata != null) {
            long presentationTimeUs = metadata.b;
            // Moves a waiting item from the old offset to the new one. For example, old offset
            // 1000, time 500 and new offset 3000 give -1500.
            long adjustedTimeUs = (this.streamOffsetUs + presentationTimeUs) - offsetUs;
            if (presentationTimeUs != adjustedTimeUs) {
                metadata = new k0_2(adjustedTimeUs, metadata.a);
            }
            this.pendingMetadata = metadata;
        }
        this.streamOffsetUs = offsetUs;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    public final void dispatchMetadata(k0_2 metadata) {
        SyncTaskRecord syncTaskRecord = this.output;
        PlayerCore player = syncTaskRecord.player;
        i0_2 staticMetadata = player.staticMetadata;
        ConsentResult consentResult = player.listeners;
        h0_2 builder = staticMetadata.a();
        // Each entry writes its values into a builder that starts from the player's current static
        // metadata.
        int i = 0;
        while (true) {
            j0[] entries = metadata.a;
            if (i < entries.length) {
                entries[i].b(builder);
                i++;
            } else {
                player.staticMetadata = new i0_2(builder);
                i0_2 mediaMetadata = player.buildMediaMetadata();
                // Event 14 is queued only when the rebuilt media metadata differs. Event 28
                // carrying the raw metadata is always queued, and flush sends the queued events.
                if (!mediaMetadata.equals(player.mediaMetadata)) {
                    player.mediaMetadata = mediaMetadata;
                    consentResult.queue(14, new BundleResult2(syncTaskRecord, 9));
                }
                consentResult.queue(28, new BundleResult2(metadata, 10));
                consentResult.flush();
                return;
            }
        }
    }

    @Override
    public final void onDisabled() {
        this.pendingMetadata = null;
        this.decoder = null;
        this.streamOffsetUs = -9223372036854775807L;
    }

    @Override
    public final void render(long positionUs, long elapsedRealtimeUs) {
        k0_2 metadata;
        boolean keepGoing = true;
        while (keepGoing) {
            // Reads only when nothing is waiting, so at most one item is buffered ahead of
            // playback.
            if (!this.inputEnded && this.pendingMetadata == null) {
                this.buffer.clear();
                SpringAnimator springAnimator = this.formatHolder;
                springAnimator.reset();
                int result = readSource(springAnimator, this.buffer, 0);
                if (result == -4) {
                    // Flag 4 ends input. Samples timed before startPositionUs are read and
                    // dropped.
                    if (this.buffer.hasFlag(4)) {
                        this.inputEnded = true;
                    } else if (this.buffer.timeUs >= this.startPositionUs) {
                        MetadataBuffer current = this.buffer;
                        // The offset from the last format must be on the buffer before flip and
                        // decode.
                        current.subsampleOffsetUs = this.subsampleOffsetUs;
                        current.flip();
                        String platformInfo = Platform.INFO;
                        k0_2 decoded = this.decoder.decode(this.buffer);
                        if (decoded != null) {
                            ArrayList arrayList = new ArrayList(decoded.a.length);
                            decodeEntries(decoded, arrayList);
                            // An item is kept only if flattening left at least one entry.
                            if (!arrayList.isEmpty()) {
                                this.pendingMetadata = new k0_2(toOffsetTime(this.buffer.timeUs), (j0[]) arrayList.toArray(new j0[0]));
                            }
                        }
                    }
                } else if (result == -5) {
                    // For a format result, the holder's second field carries the format that
                    // supplies subsampleOffsetUs.
                    r_2 format = (r_2) springAnimator.second;
                    format.getClass();
                    this.subsampleOffsetUs = format.s;
                }
            }
            k0_2 pending = this.pendingMetadata;
            // The loop stops when nothing is waiting or its time is still ahead. With offset 1000
            // and an item at 500, positionUs 1400 gives 400, so the item waits. At 1600 it is
            // delivered and the loop reads again.
            if (pending == null || pending.b > toOffsetTime(positionUs)) {
                keepGoing = false;
            } else {
                metadata = this.pendingMetadata;
                Handler handler = this.handler;
                if (handler != null) {
                    handler.obtainMessage(1, metadata).sendToTarget();
                } else {
                    dispatchMetadata(metadata);
                }
                this.pendingMetadata = null;
                keepGoing = true;
            }
            // End of output waits until the last pending item has been delivered.
            if (this.inputEnded && this.pendingMetadata == null) {
                this.outputEnded = true;
            }
        }
    }

    @Override
    public final boolean isEnded() {
        return this.outputEnded;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Message code 1, sent from render, is the only one accepted; any other code throws.
        if (msg.what == 1) {
            dispatchMetadata((k0_2) msg.obj);
            return true;
        }
        throw new IllegalStateException();
    }

    /**
     * Recursively flattens entries, keeping their order. An entry whose own format the factory
     * supports is decoded from its bytes, and its results are expanded in its place. Every other
     * entry is added unchanged.
     */
    public final void decodeEntries(k0_2 metadata, ArrayList list) {
        int i = 0;
        while (true) {
            j0[] entries = metadata.a;
            if (i >= entries.length) {
                return;
            }
            r_2 format = entries[i].a();
            if (format != null && this.decoderFactory.supports(format)) {
                EdgeToEdgeHelper entryDecoder = this.decoderFactory.createDecoder(format);
                byte[] bytes = entries[i].c();
                this.buffer.clear();
                // The buffer is grown to the entry's byte count before the copy, so put has room.
                this.buffer.ensureSpace(bytes.length);
                this.buffer.data.put(bytes);
                this.buffer.flip();
                k0_2 decoded = entryDecoder.decode(this.buffer);
                if (decoded != null) {
                    decodeEntries(decoded, list);
                }
            } else {
                list.add(entries[i]);
            }
            i++;
        }
    }
}
