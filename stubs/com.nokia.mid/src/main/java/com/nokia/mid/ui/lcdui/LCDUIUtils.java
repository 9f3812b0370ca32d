/*
 * Stands in for com.nokia.mid.ui.lcdui.LCDUIUtils of the Series 40 phone platform (Nokia-internal
 * LCDUI helpers), written from the calls of the USB Launcher MIDlet (018_usb).
 */
package com.nokia.mid.ui.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class LCDUIUtils {

    private LCDUIUtils() {
    }

    /**
     * Makes the screen current under the given title; a null screen leaves the display empty
     * (the phone shows its idle screen), a null title keeps the screen's own.
     */
    public static void setCurrent(Display display, Displayable displayable, String title) {
        if (displayable != null && title != null) {
            displayable.setTitle(title);
        }
        display.setCurrent(displayable);
    }
}
