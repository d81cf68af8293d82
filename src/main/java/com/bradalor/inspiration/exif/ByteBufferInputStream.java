/*
 * Reads a ByteBuffer as an InputStream, advancing the buffer's position as bytes are consumed and
 * returning -1 once nothing remains.
 */
package com.bradalor.inspiration.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {
    private final ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    @Override
    public int read() {
        // Masking with 0xFF gives 0 to 255, so a stored byte of -1 is not mistaken for end of
        // stream.
        return !mBuf.hasRemaining() ? -1 : mBuf.get() & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (!mBuf.hasRemaining()) {
            return -1;
        }
        len = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, len);
        return len;
    }
}
