/*
 * Stands in for javax.microedition.lcdui.Item (MIDP 2.0) on the USB phone stand-in: an element
 * of a form, with a label.
 */
package javax.microedition.lcdui;

public abstract class Item {

    private final String label;

    Item(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
