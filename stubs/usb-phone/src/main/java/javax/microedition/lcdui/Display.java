/*
 * Stands in for javax.microedition.lcdui.Display (MIDP 2.0) on the USB phone stand-in, written
 * from the calls of the USB Launcher MIDlet (018_usb): the phone's screen; each screen shown is
 * written to the phone's log (standard output).
 */
package javax.microedition.lcdui;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class Display {

    private static final Hashtable DISPLAYS = new Hashtable();

    private Displayable current;

    private Display() {
    }

    public static synchronized Display getDisplay(MIDlet midlet) {
        Display display = (Display) DISPLAYS.get(midlet);
        if (display == null) {
            display = new Display();
            DISPLAYS.put(midlet, display);
        }
        return display;
    }

    /** Shows the screen; null shows none (the phone's idle screen). */
    public void setCurrent(Displayable displayable) {
        current = displayable;
        System.out.println("screen " + (displayable == null ? "(none)" : displayable.toString())); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public Displayable getCurrent() {
        return current;
    }
}
