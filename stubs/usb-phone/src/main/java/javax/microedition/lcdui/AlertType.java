/*
 * Stands in for javax.microedition.lcdui.AlertType (MIDP 2.0) on the USB phone stand-in.
 */
package javax.microedition.lcdui;

public class AlertType {

    public static final AlertType CONFIRMATION = new AlertType("confirmation"); //$NON-NLS-1$

    private final String name;

    protected AlertType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
