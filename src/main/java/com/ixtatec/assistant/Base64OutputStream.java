package com.ixtatec.assistant;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream filter that encodes data with base 64 and
 * optionally wraps lines.
 */
public class Base64OutputStream extends OutputStream {
    private OutputStream out = null;
    private int buffer = 0;
    private int bufferedBytes = 0;
    private int lineCount = 0;
    private int lineLength = 0;
    /**
     * Creates a base 64 output stream.
     * @param out OutputStream to write base 64 encoded data
     * @param lineLength number of characters per line, or zero if lines
     *  are not to be wrapped
     */
    public Base64OutputStream(OutputStream out, int lineLength) {
        this.out = out;
        this.lineLength = lineLength;
    }
    /**
     * Writes out the buffered bytes as four characters, padding when
     * fewer than three bytes are buffered.
     */
    protected void flushBuffer() throws IOException {
        if (bufferedBytes > 0) {
            // Write out line break if line is filled
            if (lineLength > 0 && lineCount == lineLength) {
                out.write("\r\n".getBytes());
                lineCount = 0;
            }
            // Write the first two characters
            out.write(Base64Constants.ALPHABET.charAt((buffer << 8) >>> 26));
            out.write(Base64Constants.ALPHABET.charAt((buffer << 14) >>> 26));
            // Write out the last two characters
            // If there are not at least two bytes, write a pad character
            if (bufferedBytes < 2)
                out.write(Base64Constants.PAD);
            else out.write(Base64Constants.ALPHABET.charAt((buffer << 20) >>> 26));
                if (bufferedBytes < 3)
                    out.write(Base64Constants.PAD);
                else out.write(Base64Constants.ALPHABET.charAt((buffer << 26) >>> 26));
                    // Count four more characters written to line
                    lineCount += 4;
                    // Reset buffered bytes
                    bufferedBytes = buffer = 0;
                }
            }
    /**
     * Closes and flushes the stream.
     */
    public void close() throws IOException {
        flushBuffer();
        out.close();
    }
    /**
     * Writes the low order byte.
     */
    public void write(int b) throws IOException {
        // Shift the new byte to its position in the buffer
        // and or it with the bytes already buffered
        buffer = ((b & 0xff) << ((2 - bufferedBytes) * 8)) | buffer;
        bufferedBytes++;
        // When buffer is filled, flush out the buffer
        if (bufferedBytes == 3)
            flushBuffer();
    }
}
