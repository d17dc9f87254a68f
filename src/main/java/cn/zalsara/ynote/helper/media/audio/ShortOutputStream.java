/*
 * Byte-oriented output stream base that adds 16-bit sample writes. Each short is split into two
 * bytes, low byte first, and each byte goes through the subclass's write(int). getStatus returns
 * the protected status field.
 */
package cn.zalsara.ynote.helper.media.audio;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ShortOutputStream extends OutputStream {

    protected int status;

    public void write(short[] buffer, int offset, int buffer_size)
            throws IOException
    {
        for (int i = offset; i < offset + buffer_size; i++) {
            this.writeS(buffer[i]);
        }
    }

    public void write(short[] buffer)
            throws IOException
    {
        this.write(buffer, 0, buffer.length);
    }

    public void writeS(int i)
            throws IOException
    {
        this.write(i & 0xff);
        this.write(i >> 8 & 0xff);
    }

    public int getStatus()
    {
        return status;
    }

}
