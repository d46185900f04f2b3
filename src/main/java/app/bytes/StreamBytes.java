/*
 * Reads an input stream to its end into one byte array: toByteArray fills a queue of chunks that
 * grow from 128 bytes, and joinChunks then copies the first total-count bytes of those chunks, in
 * order, into the result, removing each chunk from the queue as it goes.
 */
package app.bytes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

import com.google.common.io.ByteStreams;
import com.google.common.primitives.Ints;

public abstract class StreamBytes {
  static {
    ByteStreams.nullOutputStream();
  }

  public static byte[] toByteArray(final InputStream stream) throws IOException {
    final var buffers = new ArrayDeque<byte[]>(20);
    // highestOneBit(0) is 0, so the clamp yields 128; after each full chunk the size runs 512,
    // 2048, 8192, 16384.
    var bufSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));

    var read = 0;
    while (read < Integer.MAX_VALUE - 8) {
      // Caps the chunk so the running total never passes Integer.MAX_VALUE - 8.
      final var len = Math.min(bufSize, Integer.MAX_VALUE - 8 - read);
      final var arr = new byte[len];
      buffers.add(arr);
      var posArr = 0;
      while (posArr < len) {
        final var bytesRead = stream.read(arr, posArr, len - posArr);
        // At end of stream the last chunk may be only partly filled; joinChunks cuts it to the
        // read count.
        if (bytesRead == -1) return joinChunks(buffers, read);
        posArr += bytesRead;
        read += bytesRead;
      }
      // chunks grow geometrically: x4 while small, x2 afterwards
      bufSize = Ints.checkedCast((long) bufSize * (bufSize < 4096 ? 4 : 2));
    }

    // the maximum array size is filled; any further byte cannot be stored
    if (stream.read() != -1) throw new OutOfMemoryError("input is too large to fit in a byte array");
    return joinChunks(buffers, Integer.MAX_VALUE - 8);
  }

  public static byte[] joinChunks(ArrayDeque<byte[]> buffers, int lastIndex) {
    if (buffers.isEmpty()) return new byte[0];
    final var firstBuffer = buffers.remove();
    if (firstBuffer.length == lastIndex) return firstBuffer;
    var remaining = lastIndex - firstBuffer.length;
    // Example: 700 bytes over chunks 128, 512 and 2048 copies 128 here, then 512 and 60 below; for
    // 100 bytes, remaining is -28, copyOf truncates and the loop is skipped.
    final var buffer = Arrays.copyOf(firstBuffer, lastIndex);
    var currentIndex = lastIndex - remaining;
    while (remaining > 0) {
      final var arr = buffers.remove();
      final var len = Math.min(remaining, arr.length);
      System.arraycopy(arr, 0, buffer, currentIndex, len);
      currentIndex += len;
      remaining -= len;
    }
    return buffer;
  }
}
