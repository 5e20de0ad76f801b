/*
 * Adapts any DataOutput into a DataOutputStream by forwarding bytes through an anonymous
 * OutputStream, so writes gain the stream's byte counter.
 */
package com.tangosol.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A DataOutputStream over another DataOutput that counts the bytes written through it.
 */
public class WrapperDataOutputStream
        extends DataOutputStream
    {
    public WrapperDataOutputStream(final DataOutput out)
        {
        super(new OutputStream()
            {
            public void write(int b)
                    throws IOException
                {
                out.write(b);
                }

            public void write(byte[] ab, int of, int cb)
                    throws IOException
                {
                out.write(ab, of, cb);
                }
            });
        }

    public long getBytesWritten()
        {
        // size() counts only bytes written through this wrapper and stops at Integer.MAX_VALUE, so
        // the long never exceeds that.
        return size();
        }
    }
