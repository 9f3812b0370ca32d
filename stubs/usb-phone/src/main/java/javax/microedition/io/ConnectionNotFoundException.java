/*
 * Stands in for javax.microedition.io.ConnectionNotFoundException (CLDC 1.1) on the USB phone
 * stand-in: no such connection target on the phone.
 */
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {

    private static final long serialVersionUID = 1L;

    public ConnectionNotFoundException(String message) {
        super(message);
    }
}
