/*
 * Stands in for javax.microedition.lcdui.CommandListener (MIDP 2.0) on the USB phone stand-in.
 */
package javax.microedition.lcdui;

public interface CommandListener {

    void commandAction(Command command, Displayable displayable);
}
