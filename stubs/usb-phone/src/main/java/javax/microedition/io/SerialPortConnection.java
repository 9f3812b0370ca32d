/*
 * Part of the USB phone stand-in's javax.microedition.io: a serial port connection on a device
 * file (a pseudo-terminal). Bytes the port received while no application had it open are dropped
 * when it is opened, as a phone's port starts empty for the application that opens it. Bytes
 * written go out one at a time at about the pace of a 9600 baud line.
 */
package javax.microedition.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class SerialPortConnection implements CommConnection {

    private final RandomAccessFile port;

    private final InputStream in;

    SerialPortConnection(String device) throws IOException {
        port = new RandomAccessFile(device, "rw"); //$NON-NLS-1$
        in = new FileInputStream(port.getFD());
        byte[] stale = new byte[256];
        while (in.available() > 0) {
            in.read(stale);
        }
    }

    public InputStream openInputStream() {
        return in;
    }

    /** Sends byte after byte, about 1 ms apart as at 9600 baud, so a reply may arrive in chunks. */
    public OutputStream openOutputStream() throws IOException {
        final OutputStream out = new FileOutputStream(port.getFD());
        return new OutputStream() {
            public void write(int b) throws IOException {
                out.write(b);
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            public void close() throws IOException {
                out.close();
            }
        };
    }

    public void close() throws IOException {
        port.close();
    }
}
