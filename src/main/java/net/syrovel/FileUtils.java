/*
 * Reads a whole UTF-8 file into one string, opening it through a Sentry file-stream wrapper, and
 * returns an empty string when reading fails. Line breaks are dropped because readStream joins
 * lines with no separator, so a file holding "a\nb" comes back as "ab".
 */
package net.syrovel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Random;
import io.sentry.instrumentation.file.SentryFileInputStream;

public abstract class FileUtils {
    public static final Charset utf8Charset = Charset.forName("UTF-8");
    public static final Random random = new Random();

    public static String readFile(File file) {
        StringBuilder result = new StringBuilder();
        FileInputStream in = null;
        try {
            // The opened stream is handed to a wrapper that may replace it.
            in = SentryFileInputStream.Factory.create(new FileInputStream(file), file);
            result.append(readStream(in));
        } catch (SecurityException | IOException e) {
            // On an IO or security failure, any text read so far is discarded, so callers get ""
            // rather than a fragment.
            result.setLength(0);
        } finally {
            // in is still null if opening the file threw, and then there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Closing fails quietly; the text read stands.
                }
            }
        }

        return result.toString();
    }

    public static String readStream(FileInputStream inputStream)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream, utf8Charset));
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }
}
