// Stand-in for IDialogFieldApplyListener of JSF Tools: told when the user committed a field's value.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

public interface IDialogFieldApplyListener {
    void dialogFieldApplied(DialogField field);
}
