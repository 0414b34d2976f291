package streams;

import java.io.Closeable;

public final class Closeables {

    /**
     * Closes closeable; a failure to close is added to cause as suppressed, or thrown with no cause.
     */
    public static void close(Closeable closeable, Throwable cause) throws Exception {
        try {
            closeable.close();
        } catch (Exception error) {
            if (cause == null) {
                throw error;
            }
            cause.addSuppressed(error);
        }
    }
}
