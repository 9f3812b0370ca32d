/*
 * Stands in for javax.microedition.lcdui.StringItem (MIDP 2.0) on the USB phone stand-in: a text
 * on a form.
 */
package javax.microedition.lcdui;

public class StringItem extends Item {

    private String text;

    public StringItem(String label, String text) {
        super(label);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String toString() {
        String label = getLabel();
        return (label == null || label.length() == 0 ? "" : label + " ") + text; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
