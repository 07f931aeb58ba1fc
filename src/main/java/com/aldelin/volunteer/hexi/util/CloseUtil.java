package com.aldelin.volunteer.hexi.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet close of streams in finally blocks.
 */
public class CloseUtil {

    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
