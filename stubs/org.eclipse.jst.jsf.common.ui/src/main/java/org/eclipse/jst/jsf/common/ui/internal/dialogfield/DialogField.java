// Stand-in for DialogField of JSF Tools: a labelled form field that reports committed values.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DialogField {
    private String labelText = ""; //$NON-NLS-1$
    private Label label;
    private IDialogFieldApplyListener applyListener;
    private boolean enabled = true;

    public void setLabelText(String text) {
        labelText = text;
        if (label != null && !label.isDisposed()) {
            label.setText(text);
        }
    }

    /** The label, created in parent on the first call (toolkit may be null). */
    public Control getLabelControl(FormToolkit toolkit, Composite parent) {
        if (label == null) {
            label = toolkit != null ? toolkit.createLabel(parent, labelText) : new Label(parent, SWT.NONE);
            label.setText(labelText);
        }
        return label;
    }

    public void setDialogFieldApplyListener(IDialogFieldApplyListener listener) {
        applyListener = listener;
    }

    protected void dialogFieldApplied() {
        if (applyListener != null) {
            applyListener.dialogFieldApplied(this);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateEnableState();
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected void updateEnableState() {
        if (label != null && !label.isDisposed()) {
            label.setEnabled(enabled);
        }
    }

    protected static boolean isOkay(Control c) {
        return c != null && !c.isDisposed();
    }
}
