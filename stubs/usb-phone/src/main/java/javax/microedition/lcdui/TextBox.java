/*
 * Stands in for javax.microedition.lcdui.TextBox (MIDP 2.0) on the USB phone stand-in: a screen
 * holding one text.
 */
package javax.microedition.lcdui;

public class TextBox extends Displayable {

    private final String text;

    public TextBox(String title, String text, int maxSize, int constraints) {
        super(title);
        this.text = text == null ? "" : text.length() > maxSize ? text.substring(0, maxSize) : text; //$NON-NLS-1$
    }

    String content() {
        return text.trim();
    }
}
