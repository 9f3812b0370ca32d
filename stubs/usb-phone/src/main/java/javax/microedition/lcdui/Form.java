/*
 * Stands in for javax.microedition.lcdui.Form (MIDP 2.0) on the USB phone stand-in: a screen of
 * items.
 */
package javax.microedition.lcdui;

import java.util.Vector;

public class Form extends Displayable {

    private final Vector items = new Vector();

    public Form(String title) {
        super(title);
    }

    /** @return the item's index */
    public int append(Item item) {
        items.addElement(item);
        return items.size() - 1;
    }

    String content() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            text.append(items.elementAt(i));
        }
        return text.toString().replace('\n', ' ').trim();
    }
}
