// Stand-in for PDPreferences of JSF Tools' Web Page Editor: the designer's rendering preferences. The
// designer's styles keep it but read no value from it.
package org.eclipse.jst.pagedesigner.ui.preferences;

public class PDPreferences {
}
