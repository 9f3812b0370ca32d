/*
 * Stands in for javax.microedition.io.CommConnection (MIDP 2.0) on the USB phone stand-in: a
 * serial port of the phone.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CommConnection extends Connection {

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;
}
