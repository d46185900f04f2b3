package app.measurement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** Component that reads the body of an HTTP response. */
public final class HttpFetcher extends MeasurementComponent {
    public HttpFetcher(AppComponents context) {
        super(context);
    }

    /**
     * Reads the contents of an {@link HttpURLConnection} and returns it as a byte array.
     */
    public static byte[] readResponseBytes(HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = null;
        int bytesRead;
        byte[] buffer = new byte[1024];
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            inputStream = httpURLConnection.getInputStream();
            // A read returning 0 also ends the loop, the same as end of stream (-1).
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    public final boolean onInitialize() {
        // Returning false lets the base initialize() mark this component initialized.
        return false;
    }
}
