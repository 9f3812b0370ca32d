/*
 * Collects the author name and e-mail in two labelled text fields on a two-column grid. Each field
 * is filled in advance from the wizard's dialog settings under its key. The getters return the
 * trimmed text, or an empty string while createControl has not yet made the fields.
 */
package com.nokia.wrt.wizards;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Last page of the new project wizard: the author and e-mail (template values "author" and
 * "authoremail"), proposed from the wizard's dialog settings of the same names.
 */
public class NewProjectAuthorPage extends WizardPage {

	private Text authorText;
	private Text emailText;

	NewProjectAuthorPage() {
		super("NewProjectAuthorPage"); //$NON-NLS-1$
		setTitle(WizardMessages.NewProjectWizard_AuthorPageTitle);
		setDescription(WizardMessages.NewProjectWizard_AuthorPageDesc);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		authorText = addText(container, WizardMessages.NewProjectWizard_Author, "author"); //$NON-NLS-1$
		emailText = addText(container, WizardMessages.NewProjectWizard_AuthorEmail, "authoremail"); //$NON-NLS-1$
		setControl(container);
	}

	private Text addText(Composite container, String label, String key) {
		new Label(container, SWT.NONE).setText(label);
		Text text = new Text(container, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The page must already belong to a wizard. Missing settings, or a key with no saved
		// value, leave the field empty.
		IDialogSettings settings = getWizard().getDialogSettings();
		String value = settings == null ? null : settings.get(key);
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		return text;
	}

	public String getAuthor() {
		// Trimmed, so a field holding only spaces gives an empty string; getAuthorEmail works the
		// same way.
		return authorText == null ? "" : authorText.getText().trim(); //$NON-NLS-1$
	}

	public String getAuthorEmail() {
		return emailText == null ? "" : emailText.getText().trim(); //$NON-NLS-1$
	}
}
