/*
 * Stands in for javax.microedition.io.Connection (CLDC 1.1) on the USB phone stand-in.
 */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {

    void close() throws IOException;
}
