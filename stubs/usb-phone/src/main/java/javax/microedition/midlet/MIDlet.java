/*
 * Stands in for javax.microedition.midlet.MIDlet (MIDP 2.0) on the USB phone stand-in, written
 * from the calls of the USB Launcher MIDlet (018_usb). The phone (usbphone.UsbPhone) starts the
 * MIDlet; what it asks of the phone is written to the phone's log (standard output).
 */
package javax.microedition.midlet;

import javax.microedition.io.ConnectionNotFoundException;

public abstract class MIDlet {

    protected MIDlet() {
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    /** The MIDlet has ended: the phone drops it. */
    public final void notifyDestroyed() {
        System.out.println("MIDlet ended: " + getClass().getName()); //$NON-NLS-1$
    }

    /**
     * Asks the phone to handle the URL (open a page, launch an application); the phone stand-in
     * records it as handled at once.
     * @return false: the MIDlet may go on running
     */
    public final boolean platformRequest(String url) throws ConnectionNotFoundException {
        if (url != null && url.length() > 0) {
            System.out.println("platform request " + url); //$NON-NLS-1$
        }
        return false;
    }
}
