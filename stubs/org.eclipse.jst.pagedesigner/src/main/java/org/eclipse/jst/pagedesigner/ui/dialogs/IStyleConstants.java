// Stand-in for IStyleConstants of JSF Tools' Web Page Editor: value lists of the style dialogs.
package org.eclipse.jst.pagedesigner.ui.dialogs;

public interface IStyleConstants {
    String[] AUTO = { "auto" }; //$NON-NLS-1$

    String[] NONE = { "none" }; //$NON-NLS-1$

    String[] REPEAT = { "repeat", "repeat-x", "repeat-y", "no-repeat" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
}
