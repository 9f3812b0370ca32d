/*
 * Provides a color palette of sixteen named basic colors, built once in a static block and shared
 * by every instance. The basic and extended maps are both read-only views of that one map, and a
 * static helper lists the color names.
 */
package com.nokia.wt.designer.properties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jst.jsf.common.ui.internal.dialogfield.ColorPalette;
import org.eclipse.swt.graphics.Color;

/**
 * color utility class
 *
 */
@SuppressWarnings("restriction")
public class S40ColorUtil extends ColorPalette
{
   // value map of 16 basic colors
	private static final Map<String, Color> BASIC_COLORS = new HashMap<String, Color>(143);

   static {
       // Each color is created with a null device and held for the life of the class; nothing here
       // disposes them.
       BASIC_COLORS.put("Aqua",new Color(null,0, 255, 255));
       BASIC_COLORS.put("Black",new Color(null,0, 0, 0));
       BASIC_COLORS.put("Blue",new Color(null,0, 0, 255));
       BASIC_COLORS.put("Fuchsia",new Color(null,255, 0, 255));
       BASIC_COLORS.put("Gray",new Color(null,128, 128, 128));
       BASIC_COLORS.put("Green",new Color(null,0, 128, 0));
       BASIC_COLORS.put("Lime",new Color(null,0, 255, 0));
       BASIC_COLORS.put("Maroon",new Color(null,128, 0, 0));
       BASIC_COLORS.put("Navy",new Color(null,0, 0, 128));
       BASIC_COLORS.put("Olive",new Color(null,128, 128, 0));
       BASIC_COLORS.put("Purple",new Color(null,128, 0, 128));
       BASIC_COLORS.put("Red",new Color(null,255, 0, 0));
       BASIC_COLORS.put("Silver",new Color(null,192, 192, 192));
       BASIC_COLORS.put("Teal",new Color(null,0, 128, 128));
       BASIC_COLORS.put("White",new Color(null,255, 255, 255));
       BASIC_COLORS.put("Yellow",new Color(null,255, 255, 0));
   }

	public final Map<String, Color> getBasicColorMap()
	{
		return Collections.unmodifiableMap(BASIC_COLORS);
	}

	@Override
	public final Map<String, Color> getExtendedColorMap()
	{
		// The extended palette offers exactly the same colors as the basic one.
		return Collections.unmodifiableMap(BASIC_COLORS);
	}
	
	public static String[] getStringColor(){
		// Names come out in the HashMap's iteration order, which is not tied to insertion order,
		// so callers should not expect Aqua first.
		Set<String> colorField = S40ColorUtil.BASIC_COLORS.keySet();
		String[] colorVal = new String[S40ColorUtil.BASIC_COLORS.size()];
		colorField.toArray(colorVal);
		return colorVal;
	}
}
