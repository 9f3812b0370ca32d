package com.nokia.wrt.jsdt.core;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.ui.wizards.IJsGlobalScopeContainerPage;

/**
 * "Add Library" page for a container with a fixed entry: it only names the library, and Finish
 * adds the entry that getSelection() returns.
 */
public abstract class GlobalScopeContainerPage extends WizardPage implements
		IJsGlobalScopeContainerPage {

	public GlobalScopeContainerPage(String pageName, String title) {
		super(pageName, title, null);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		Label label = new Label(composite, SWT.NONE);
		label.setText(getLabelText());
		setControl(composite);
		setPageComplete(true);
	}

	public boolean finish() {
		return true;
	}

	/**
	 * The entry is fixed, so an entry being edited changes nothing.
	 */
	public void setSelection(IIncludePathEntry containerEntry) {
	}

	public abstract IIncludePathEntry getSelection();

	protected abstract String getLabelText();
}
