// Stand-in for ColorPalette of JSF Tools: named colours, and the #RRGGBB text of a colour.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public abstract class ColorPalette {
    public abstract Map<String, Color> getBasicColorMap();

    public abstract Map<String, Color> getExtendedColorMap();

    /** The colour of that name, in any case, or null. */
    public Color getExtendedColor(String name) {
        for (Map.Entry<String, Color> e : getExtendedColorMap().entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    public static String getStringColor(RGB rgb) {
        return String.format("#%02X%02X%02X", rgb.red, rgb.green, rgb.blue); //$NON-NLS-1$
    }
}
