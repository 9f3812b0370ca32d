// Stand-in for StyleCombo of JSF Tools: the combo box of the style fields.
package org.eclipse.jst.jsf.common.ui.internal.utils;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class StyleCombo extends Combo {
    public StyleCombo(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // a plain Combo with a name of its own
    }
}
