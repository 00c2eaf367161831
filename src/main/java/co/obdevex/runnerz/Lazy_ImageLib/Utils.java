package co.obdevex.runnerz.Lazy_ImageLib;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    /**
     * Copies 1024-byte chunks until read returns -1; neither stream is closed or flushed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        // An exception stops the copy and is thrown on, so the caller never takes a partial copy.
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
