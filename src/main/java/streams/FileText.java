/*
 * Writes text to the stream, encoded in the given charset, and leaves the stream open.
 */
package streams;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class FileText {

    public static void write(OutputStream stream, String text, Charset charset) throws IOException {
        stream.write(text.getBytes(charset));
    }
}
