// Stand-in for StringDialogField of JSF Tools: a text field; Enter or leaving a changed field applies it.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StringDialogField extends DialogField {
    private Text text;
    private String value = ""; //$NON-NLS-1$
    private String applied = ""; //$NON-NLS-1$

    /** The text control, created in parent on the first call (later calls may pass null). */
    public Text getTextControl(FormToolkit toolkit, Composite parent) {
        if (text == null) {
            text = toolkit != null ? toolkit.createText(parent, value, SWT.SINGLE | SWT.BORDER) : new Text(parent, SWT.SINGLE | SWT.BORDER);
            text.setText(value);
            text.setEnabled(isEnabled());
            text.addListener(SWT.Modify, (Event e) -> value = text.getText());
            text.addListener(SWT.DefaultSelection, (Event e) -> apply());
            text.addListener(SWT.FocusOut, (Event e) -> apply());
        }
        return text;
    }

    private void apply() {
        if (!value.equals(applied)) {
            applied = value;
            dialogFieldApplied();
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
        if (isOkay(text) && !text.getText().equals(value)) {
            text.setText(value);
        }
    }

    @Override
    protected void updateEnableState() {
        super.updateEnableState();
        if (isOkay(text)) {
            text.setEnabled(isEnabled());
        }
    }
}
