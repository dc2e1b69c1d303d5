/*
 * Decodes base 64 text from a wrapped stream one byte at a time. read() serves bytes from a small
 * buffer, and when the buffer runs dry, fillBuffer() pulls the next four significant characters
 * and turns them into up to three bytes. Line breaks are skipped anywhere. An IOException is
 * raised for any other character outside the alphabet, a short final group, a pad followed by
 * data, or anything after a padded group. The eof flag is set on a clean end or after a padded
 * group, and it stops further refills.
 */
package com.ixtatec.assistant;

import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends InputStream {
    /**
     * Bytes of the current group (one to three), or null before the first read; position indexes
     * the next one to return.
     */
    private int[] decoded;
    private int position = 0;
    private boolean eof = false;

    private InputStream in;

    public Base64InputStream(InputStream in) {
        this.in = in;
    }

    /**
     * Worked example: "TWE=" gives indexes 19, 22 and 4, packed as 19<<18 | 22<<12 | 4<<6. A pad
     * in the last slot means only two bytes come out, 77 and 97.
     */
    private void fillBuffer() throws IOException {
        char[] encoded = new char[4];
        int encodedLen = 0;

        int b;
        while ((b = in.read()) != -1) {
            char c = (char) b;
            // Skip line breaks
            if (Base64Constants.ALPHABET.indexOf(c) != -1 || c == Base64Constants.PAD) {
                encoded[encodedLen++] = c;
                if (encodedLen == 4) break;
            } else if (c != '\r' && c != '\n') {
                // Invalid character
                throw new IOException("Bad base64 stream");
            }
        }

        if (encodedLen == 0) {
            decoded = new int[0];
            eof = true;
            return;
        } else if (encodedLen < 4) {
            throw new IOException("Bad base64 stream");
        }

        // All pad characters must be at the end
        boolean hasPad = false;
        for (int i = 0; i < 4; i++) {
            if (encoded[i] == Base64Constants.PAD) {
                hasPad = true;
            } else if (hasPad) {
                throw new IOException("Bad base64 stream");
            }
        }

        // If there are any characters other than line breaks after the pad, throw an error
        // Else set the end of file flag
        if (encoded[3] == Base64Constants.PAD) {
            // This loop consumes the end-of-stream marker, so eof must be set here because no
            // further group may follow.
            while ((b = in.read()) == '\r' || b == '\n') {
            }
            if (b != -1) {
                throw new IOException("Bad base64 stream");
            } else {
                eof = true;
            }
        }

        // The expected number of decoded bytes
        int decodedCount;
        if (encoded[3] == Base64Constants.PAD) {
            if (encoded[2] == Base64Constants.PAD) {
                decodedCount = 1;
            } else {
                decodedCount = 2;
            }
        } else {
            decodedCount = 3;
        }

        int buffer = 0;

        for (int i = 0; i < 4; i++) {
            if (encoded[i] != Base64Constants.PAD) {
                buffer |= Base64Constants.ALPHABET.indexOf(encoded[i]) << (6 * (3 - i));

            }
        }

        decoded = new int[decodedCount];
        for (int i = 0; i < decodedCount; i++) {
            decoded[i] = (buffer >>> (8 * (2 - i))) & 0xff;
        }
    }

    public void close() throws IOException {
        in.close();
    }

    public int read() throws IOException {
        int b = -1;

        if (decoded == null || position == decoded.length) {
            if (eof) {
                return b;
            } else {
                fillBuffer();
                if (decoded.length == 0) {
                    decoded = null;
                    return b;
                } else {
                    position = 0;
                }
            }
        }

        b = decoded[position++];

        return b;
    }
}
