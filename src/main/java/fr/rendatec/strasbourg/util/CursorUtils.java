package fr.rendatec.strasbourg.util;

import java.io.Closeable;
import java.io.IOException;

public final class CursorUtils {

    /**
     * Closes a cursor or a stream; null is ignored, and a failure to close is dropped because the
     * resource is no longer used.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing more can be done with it.
        }
    }

    private CursorUtils() {
    }
}
