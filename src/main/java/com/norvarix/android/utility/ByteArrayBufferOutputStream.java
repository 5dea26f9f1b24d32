/*
 * Adapts an Apache ByteArrayBuffer to OutputStream so stream writers can fill it, with an optional
 * limit on total length. Each write checks whether the current length plus the incoming byte count
 * would pass maximumLength. If so it throws IOException and leaves the buffer unchanged. length
 * and buffer expose what was collected; only the first length() bytes of the returned array are
 * written data.
 */
package com.norvarix.android.utility;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.util.ByteArrayBuffer;

public class ByteArrayBufferOutputStream extends OutputStream {
    /**
     * A value of -1 turns the limit off; any other value caps the total number of bytes held.
     */
    private final int maximumLength;
    private final ByteArrayBuffer byteArrayBuffer;


    public ByteArrayBufferOutputStream(ByteArrayBuffer byteArrayBuffer) {
        // Constructors without a maximum pass -1, so those streams grow without limit.
        this(byteArrayBuffer, -1);
    }


    public ByteArrayBufferOutputStream(int capacity) {
        this(capacity, -1);
    }


    public ByteArrayBufferOutputStream(ByteArrayBuffer byteArrayBuffer, int maximumLength) {
        this.byteArrayBuffer = byteArrayBuffer;
        this.maximumLength = maximumLength;
    }


    public ByteArrayBufferOutputStream(int capacity, int maximumLength) {
        this.byteArrayBuffer = new ByteArrayBuffer(capacity);
        this.maximumLength = maximumLength;
    }


    @Override
    public void write(byte[] buffer) throws IOException {
        // Example: with a limit of 10 and 8 bytes held, a 3-byte write fails because 8 + 3 > 10,
        // while a 2-byte write fills the buffer exactly.
        if (maximumLength != -1 && ((length() + buffer.length) > maximumLength)) {
            throw new IOException("Write attempted to exceed " + ByteArrayBufferOutputStream.class.getSimpleName() + "'s maximum length");
        } else {
            byteArrayBuffer.append(buffer, 0, buffer.length);
        }
    }


    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // Only count is checked against the limit; offset just chooses where in the source array
        // copying starts.
        if (maximumLength != -1 && ((length() + count) > maximumLength)) {
            throw new IOException("Write attempted to exceed " + ByteArrayBufferOutputStream.class.getSimpleName() + "'s maximum length");
        } else {
            byteArrayBuffer.append(buffer, offset, count);
        }
    }


    @Override
    public void write(int oneByte) throws IOException {
        if (maximumLength != -1 && ((length() + 1) > maximumLength)) {
            throw new IOException("Write attempted to exceed " + ByteArrayBufferOutputStream.class.getSimpleName() + "'s maximum length");
        } else {
            byteArrayBuffer.append(oneByte);
        }
    }


    public final int length() {
        return byteArrayBuffer.length();
    }


    public final byte[] buffer() {
        return byteArrayBuffer.buffer();
    }

}
