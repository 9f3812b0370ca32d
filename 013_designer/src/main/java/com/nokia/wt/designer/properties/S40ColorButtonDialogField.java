/*
 * A style combo listing the S40 colour names, plus a lazily created "..." button that opens a
 * colour dialog. The dialog starts from the field's current text, read first as a palette name and
 * then as #RRGGBB. The chosen colour is written back as the combo text through S40ColorUtil. The
 * button's enabled state follows the field's.
 */
package com.nokia.wt.designer.properties;

import org.eclipse.jst.jsf.common.ui.internal.dialogfield.StyleComboDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A colour field: a combo of the S40 colour names (any colour text may be typed) and a button that
 * picks a colour, applied as #RRGGBB.
 */
public class S40ColorButtonDialogField extends StyleComboDialogField {

    private final S40ColorUtil palette;
    private Button button;

    public S40ColorButtonDialogField(int flags, S40ColorUtil palette) {
        super(flags);
        this.palette = palette;
        setItems(S40ColorUtil.getStringColor());
    }

    public Control getChangeControl(FormToolkit toolkit, Composite parent) {
        // Created once; later calls return the same button, so the parent passed on the first call
        // owns it.
        if (button == null) {
            button = toolkit != null ? toolkit.createButton(parent, "...", SWT.PUSH) : new Button(parent, SWT.PUSH); //$NON-NLS-1$
            button.setText("..."); //$NON-NLS-1$
            button.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    ColorDialog dialog = new ColorDialog(button.getShell());
                    dialog.setRGB(getRGB());
                    RGB rgb = dialog.open();
                    if (rgb != null) {
                        setText(S40ColorUtil.getStringColor(rgb));
                    }
                }
            });
        }
        return button;
    }

    private RGB getRGB() {
        String text = getText().trim();
        Color named = palette.getExtendedColor(text);
        if (named != null) {
            return named.getRGB();
        }
        if (text.matches("#[0-9a-fA-F]{6}")) { //$NON-NLS-1$
            // Example: "#1A2B3C" parses to 0x1A2B3C, giving red 0x1A, green 0x2B and blue 0x3C; c
            // >> 16 needs no mask because six hex digits fit in 24 bits.
            int c = Integer.parseInt(text.substring(1), 16);
            return new RGB(c >> 16, (c >> 8) & 0xFF, c & 0xFF);
        }
        return null;
    }

    protected void updateEnableState() {
        super.updateEnableState();
        // The button may not have been created yet, or may have been disposed along with its
        // parent.
        if (button != null && !button.isDisposed()) {
            button.setEnabled(isEnabled());
        }
    }
}
