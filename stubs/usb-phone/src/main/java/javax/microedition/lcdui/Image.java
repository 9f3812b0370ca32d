/*
 * Stands in for javax.microedition.lcdui.Image (MIDP 2.0) on the USB phone stand-in: only the
 * type (the MIDlet passes no image).
 */
package javax.microedition.lcdui;

public class Image {

    private Image() {
    }
}
