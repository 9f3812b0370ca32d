// Stand-in for StyleComboDialogField of JSF Tools: a combo field; picking an item, Enter or leaving a
// changed field applies it. The field keeps its own text, which may be a value the items lack.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

import org.eclipse.jst.jsf.common.ui.internal.utils.StyleCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StyleComboDialogField extends DialogField {
    private final int flags;
    private StyleCombo combo;
    private String[] items = new String[0];
    private String value = ""; //$NON-NLS-1$
    private String applied = ""; //$NON-NLS-1$

    public StyleComboDialogField(int flags) {
        this.flags = flags;
    }

    /** The combo, created in parent on the first call (later calls may pass null). */
    public StyleCombo getComboControl(FormToolkit toolkit, Composite parent) {
        if (combo == null) {
            combo = new StyleCombo(parent, flags | SWT.DROP_DOWN);
            combo.setItems(items);
            combo.setEnabled(isEnabled());
            show();
            combo.addListener(SWT.Modify, (Event e) -> {
                if (!combo.getText().equals(value) && (combo.getStyle() & SWT.READ_ONLY) == 0) {
                    value = combo.getText();
                }
            });
            combo.addListener(SWT.Selection, (Event e) -> {
                value = combo.getText();
                apply();
            });
            combo.addListener(SWT.DefaultSelection, (Event e) -> apply());
            combo.addListener(SWT.FocusOut, (Event e) -> apply());
        }
        return combo;
    }

    private void show() {
        if (isOkay(combo) && !combo.getText().equals(value)) {
            combo.setText(value);
        }
    }

    private void apply() {
        if (!value.equals(applied)) {
            applied = value;
            dialogFieldApplied();
        }
    }

    public void setItems(String[] newItems) {
        items = newItems.clone();
        if (isOkay(combo)) {
            combo.setItems(items);
            show();
        }
    }

    /** Selects the index'th item and applies it. */
    public void selectItem(int index) {
        if (index >= 0 && index < items.length) {
            setText(items[index]);
        }
    }

    public String getText() {
        return value;
    }

    public void setText(String s) {
        setTextWithoutUpdate(s);
        dialogFieldApplied();
    }

    public void setTextWithoutUpdate(String s) {
        value = s == null ? "" : s; //$NON-NLS-1$
        applied = value;
        show();
    }

    @Override
    protected void updateEnableState() {
        super.updateEnableState();
        if (isOkay(combo)) {
            combo.setEnabled(isEnabled());
        }
    }
}
