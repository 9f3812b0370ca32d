/*
 * Parent page of the WRT preference category: it shows only a wrapped description and stores no
 * settings, so the constructor drops the Restore Defaults and Apply buttons and init does nothing.
 */
package com.nokia.wrt;

import com.nokia.wrt.core.deploy.DeployMessages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The "WRT" preference category; its pages hold the settings.
 */
public class WRTPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public WRTPreferencePage() {
        noDefaultAndApplyButton();
    }

    public void init(IWorkbench workbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        // A missing key shows as "!key!" instead of failing.
        label.setText(DeployMessages.getString("WRTPreferencePage.Description")); //$NON-NLS-1$
        return label;
    }
}
