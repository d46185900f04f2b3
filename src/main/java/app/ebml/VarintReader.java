/*
 * Reads one EBML variable-length integer from an ExtractorInput. The position of the highest set
 * bit in the first byte gives the total length, and decodeVarint then joins the bytes.
 * pendingState records that the first byte was already read, so a call can resume without
 * consuming it a second time.
 */
package app.ebml;

import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

public final class VarintReader {

    public final byte[] buffer;
    public int pendingState;
    public int length;
    /**
     * Index i tests bit 7-i of the first byte. A match at index i means the varint is i+1 bytes
     * long.
     */
    public static final long[] VARINT_MASKS = {128, 64, 32, 16, 8, 4, 2, 1};

    public VarintReader() {
        this.buffer = new byte[8];
    }

    /**
     * With removeLengthMask, the length-marker bit is cleared from the first byte before the rest
     * are appended. For example, 0x40 0x02 has length 2, the first byte becomes 0, and the result
     * is 2.
     */
    public static long decodeVarint(byte[] varintBytes, int varintLength, boolean removeLengthMask) {
        long value = varintBytes[0] & 255;
        if (removeLengthMask) {
            value &= ~VARINT_MASKS[varintLength - 1];
        }
        for (int index = 1; index < varintLength; index++) {
            value = (value << 8) | (varintBytes[index] & 255);
        }
        return value;
    }

    /**
     * Returns -1 when end of input is allowed and reached before the first byte. Returns -2 when
     * the length exceeds maximumLength; in that case the remaining bytes stay unread and the state
     * is reset. A first byte of 0 has no marker bit and throws.
     */
    public final long readVarint(ExtractorInput input, boolean allowEndOfInput, boolean removeLengthMask, int maximumLength) throws IOException {
        int state = this.pendingState;
        byte[] bytes = this.buffer;
        if (state == 0) {
            if (!input.readFully(bytes, 0, 1, allowEndOfInput)) {
                return -1L;
            }
            int firstByte = bytes[0] & 255;
            int foundLength = -1;
            int maskIndex = 0;
            while (true) {
                if (maskIndex >= 8) {
                    break;
                }
                if ((VARINT_MASKS[maskIndex] & firstByte) != 0) {
                    foundLength = maskIndex + 1;
                    break;
                }
                maskIndex++;
            }
            this.length = foundLength;
            if (foundLength == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            // If reading the remaining bytes throws, the state stays 1. The next call then reuses
            // the stored first byte and length instead of reading again.
            this.pendingState = 1;
        }
        int varintLength = this.length;
        if (varintLength > maximumLength) {
            this.pendingState = 0;
            return -2L;
        }
        if (varintLength != 1) {
            input.readFully(bytes, 1, varintLength - 1);
        }
        this.pendingState = 0;
        return decodeVarint(bytes, this.length, removeLengthMask);
    }
}
