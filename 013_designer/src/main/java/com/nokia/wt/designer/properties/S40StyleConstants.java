package com.nokia.wt.designer.properties;

/**
 * The values the Style tab offers and accepts for S40 pages.
 */
public interface S40StyleConstants {

    String[] SIZE_UNIT = { "px", "%" }; //$NON-NLS-1$ //$NON-NLS-2$

    String[] BORDER_STYLE = { "none", "hidden", "dotted", "dashed", "solid", "double", "groove", "ridge", "inset", "outset" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

    String[] DISPLAY = { "block", "inline", "inline-block", "list-item", "none" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    String[] OVERFLOW = { "visible", "hidden", "scroll", "auto" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    String[] FONT_SIZE_NUMBER = { "small", "medium", "large" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    String[] FONT_WEIGHT = { "normal", "bold" }; //$NON-NLS-1$ //$NON-NLS-2$

    String[] FONT_STYLE = { "normal", "italic" }; //$NON-NLS-1$ //$NON-NLS-2$

    String[] TEXT_ALIGN = { "left", "right", "center", "justify" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    String[] REPEAT = { "repeat", "repeat-x", "repeat-y", "no-repeat" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
}
