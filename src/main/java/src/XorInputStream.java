/*
 * Wraps a stream so every byte read comes back XORed with a fixed mask. End of stream (-1) passes
 * through unmasked, and the inherited bulk reads go through this read too.
 */
package src;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps another {@link InputStream} and XORs every byte with 0x2FD.
 */
public final class XorInputStream
extends InputStream {

    private InputStream in;

    public XorInputStream(InputStream actualIn) {
        this.in = actualIn;
    }

    public final int read()
    throws IOException {
        int nextByte;
        if ((nextByte = this.in.read()) == -1) {
            return -1;
        }
        return nextByte ^ 0x2FD;
    }

    public final void close() {
        try {
            this.in.close();
        }
        catch (Exception e) {
            System.out.println("Close error: " + e);
        }
    }
}
