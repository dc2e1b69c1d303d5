/*
 * Convenience wrappers that run whole streams or byte arrays through Base64InputStream and
 * Base64OutputStream, using a shared 1024-byte copy loop. The byte-array forms build in-memory
 * streams, turn any IOException into a RuntimeException and ignore close failures. Empty input
 * gives empty output in both directions.
 */
package com.ixtatec.assistant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64Utils {
    public static void decodeStream(InputStream in, OutputStream out) throws IOException {
        copy(new Base64InputStream(in), out);
    }

    public static void encodeStream(InputStream in, OutputStream out, int lineLength) throws IOException {
        Base64OutputStream os = new Base64OutputStream(out, lineLength);
        copy(in, os);
        // Calling flushBuffer rather than close pads out a final one- or two-byte group while
        // leaving the caller's output stream open.
        os.flushBuffer();
    }

    public static byte[] encode(byte[] bytes) throws RuntimeException {
        return encodeLines(bytes, 0);
    }

    /**
     * A lineLength of zero disables wrapping; for example, the bytes {77, 97} encode to "TWE=".
     */
    public static byte[] encodeLines(byte[] bytes, int lineLength) throws RuntimeException {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            encodeStream(in, out, lineLength);
        } catch (IOException e) {
            throw new RuntimeException("Unexpected I/O error", e);
        } finally {
            try {
                in.close();
            } catch (Throwable t) {
            }
            try {
                out.close();
            } catch (Throwable t) {
            }
        }

        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        int readBytes;
        byte[] buffer = new byte[1024];
        // Base64InputStream only overrides read(), so the inherited bulk read fills this buffer
        // one decoded byte at a time.
        while ((readBytes = in.read(buffer)) != -1) {
            out.write(buffer, 0, readBytes);
        }
    }

    public Base64Utils() {

    }

    public static byte[] decode(byte[] bytes) throws RuntimeException {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            decodeStream(in, out);
        } catch (IOException e) {
            throw new RuntimeException("Unexpected I/O error", e);
        } finally {
            try {
                in.close();
            } catch (Throwable t) {
            }
            try {
                out.close();
            } catch (Throwable t) {
            }
        }

        return out.toByteArray();
    }
}
