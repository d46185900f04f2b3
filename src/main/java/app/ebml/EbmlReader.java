/*
 * Holds the state for walking EBML data: a read position, element lengths, an element listener, a
 * stack and a shared VarintReader. readBigEndianLong reads up to 8 bytes into the 8-byte buffer
 * and joins them as one unsigned big-endian number.
 */
package app.ebml;

import java.io.IOException;
import java.util.ArrayDeque;

import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.mkv.EbmlProcessor;

public final class EbmlReader {
    public long position;
    public int length;
    public int remaining;
    public EbmlProcessor elementListener;

    public final VarintReader varintReader = new VarintReader();
    public final byte[] buffer = new byte[8];
    public final ArrayDeque stack = new ArrayDeque();

    /**
     * byteCount must be 0 to 8 because the buffer holds 8 bytes. Each byte shifts the total left
     * by 8 bits, so the bytes 0x01 0x02 give 258. A count of 0 reads nothing and returns 0.
     */
    public final long readBigEndianLong(ExtractorInput input, int byteCount) throws IOException {
        byte[] bytes = this.buffer;
        input.readFully(bytes, 0, byteCount);
        long value = 0;
        for (int index = 0; index < byteCount; index++) {
            value = (value << 8) | (bytes[index] & 255);
        }
        return value;
    }
}
