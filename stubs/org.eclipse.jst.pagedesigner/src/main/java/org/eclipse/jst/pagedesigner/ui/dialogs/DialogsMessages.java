// Stand-in for DialogsMessages of JSF Tools' Web Page Editor: labels of the style dialogs.
package org.eclipse.jst.pagedesigner.ui.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class DialogsMessages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("org.eclipse.jst.pagedesigner.ui.dialogs.DialogsMessages"); //$NON-NLS-1$

    private DialogsMessages() {
    }

    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
