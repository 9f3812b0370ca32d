/*
 * Stands in for javax.microedition.lcdui.Alert (MIDP 2.0) on the USB phone stand-in: a message
 * screen, shown until one of its commands is chosen when its timeout is FOREVER.
 */
package javax.microedition.lcdui;

public class Alert extends Displayable {

    public static final int FOREVER = -2;

    private final String text;

    private final AlertType type;

    private int timeout = FOREVER;

    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        super(title);
        text = alertText;
        type = alertType;
    }

    public void setTimeout(int time) {
        timeout = time;
    }

    public int getTimeout() {
        return timeout;
    }

    String content() {
        return (type == null ? "" : type + ": ") + text; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
