/*
 * Stands in for javax.microedition.lcdui.Displayable (MIDP 2.0) on the USB phone stand-in: a
 * screen with a title and commands, written from the calls of the USB Launcher MIDlet (018_usb).
 */
package javax.microedition.lcdui;

import java.util.Vector;

public abstract class Displayable {

    private String title;

    final Vector commands = new Vector();

    CommandListener listener;

    Displayable(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addCommand(Command command) {
        if (!commands.contains(command)) {
            commands.addElement(command);
        }
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    /** The screen's text as the phone shows it. */
    abstract String content();

    public String toString() {
        StringBuffer text = new StringBuffer("[" + title + "] " + content()); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < commands.size(); i++) {
            text.append(" <").append(((Command) commands.elementAt(i)).getLabel()).append('>');
        }
        return text.toString();
    }
}
