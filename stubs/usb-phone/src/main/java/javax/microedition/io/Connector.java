/*
 * Stands in for javax.microedition.io.Connector (CLDC 1.1 / MIDP 2.0) on the USB phone stand-in,
 * written from the calls of the USB Launcher MIDlet (018_usb): only serial ports,
 * "comm:<port>[;options]". The phone's port <port> is the device file named by the system
 * property phone.comm.<port> (set by usbphone.UsbPhone: its end of the USB cable).
 */
package javax.microedition.io;

import java.io.IOException;

public class Connector {

    private Connector() {
    }

    public static Connection open(String name) throws IOException {
        if (name == null || !name.startsWith("comm:")) { //$NON-NLS-1$
            throw new ConnectionNotFoundException(name);
        }
        String port = name.substring(5);
        int options = port.indexOf(';');
        if (options >= 0) {
            port = port.substring(0, options);
        }
        String device = System.getProperty("phone.comm." + port); //$NON-NLS-1$
        if (device == null) {
            throw new ConnectionNotFoundException(name);
        }
        return new SerialPortConnection(device);
    }
}
