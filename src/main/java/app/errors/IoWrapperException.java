/*
 * Wraps a checked IOException as an unchecked exception, keeping it as the cause and in two
 * fields.
 */
package app.errors;

import java.io.IOException;

public final class IoWrapperException extends RuntimeException {
    public final IOException ioCause;
    public IOException storedCause;

    public IoWrapperException(IOException iOException) {
        super(iOException);
        this.ioCause = iOException;
        this.storedCause = ioCause;
    }
}
