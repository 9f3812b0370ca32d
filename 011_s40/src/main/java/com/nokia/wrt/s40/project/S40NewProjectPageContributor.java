package com.nokia.wrt.s40.project;

import com.nokia.sdt.utils.Check;
import com.nokia.wrt.core.util.MessageManager;
import com.nokia.wrt.core.util.Util;
import com.nokia.wrt.s40.S40Constants;
import com.nokia.wrt.s40.S40Util;
import com.nokia.wrt.wizards.NewProjectPage;
import com.nokia.wrt.wizards.contrib.AbstractNewProjectPageContributor;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Contributes the S40 short name field and runtime selection combo
 */
public class S40NewProjectPageContributor extends
		AbstractNewProjectPageContributor {
	private Text shortNameText;
	private boolean shortNameEdited = false;
	private String shortName = "";
	private Combo runtimeVersionCombo;
	private NewProjectPage wizardPage;

	/**
	 * Contributes the short name field and a hidden drop down to select
	 * the runtime bundle version in the project wizard.
	 * 
	 * @param container
	 *            parent composite.
	 */
	@Override
	public void createContributorContents(Composite container) {
		// Two columns. The blank labels fill cells so the short name and runtime rows line up with
		// the rest of the page.
		Composite contributorComp = new Composite(container, SWT.NONE);
		GridLayout contribLayout = new GridLayout();
		contribLayout.numColumns = 2;
		contributorComp.setLayout(contribLayout);
		contributorComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		/*
		 * Added the extra labels in order to have a consistent layout
		 * in the project wizard page.
		 */
		contribLayout.marginTop = -10;
		Label spacerLabel1 = new Label(contributorComp, SWT.NONE);
		spacerLabel1.setText(""); //this label is used for space.
		
		Label spacerLabel2 = new Label(contributorComp, SWT.NONE);
		spacerLabel2.setText("");//this label is used for space.
		
		Label shortNameLabel = new Label(contributorComp, SWT.NONE);
		shortNameLabel.setText("Short Name:"); //$NON-NLS-1$
		
		shortNameText = new Text(contributorComp, SWT.BORDER);
		shortNameText.setText("");
		shortNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		shortNameText.setToolTipText(com.nokia.wrt.core.Messages.getString("NewProjectPage.TxtShortNameTootip"));
		shortNameText.addFocusListener(shortNameFocusListener);
		
		Label spacerLabel3 = new Label(contributorComp, SWT.NONE);
		spacerLabel3.setText("");//this label is used for space.
		Label spacerLabel4 = new Label(contributorComp, SWT.NONE);
		spacerLabel4.setText("");//this label is used for space.
		
		// wizardPage must already be set through setParent. It is used here as a listener and in
		// updateAuthorDetails.
		shortNameText.addModifyListener(wizardPage);
		
		Label runtimeVersionLabel = new Label(contributorComp, SWT.NONE);
		runtimeVersionLabel.setText("Runtime Version#:"); //$NON-NLS-1$
		runtimeVersionCombo = new Combo(contributorComp, SWT.BORDER
				| SWT.READ_ONLY);
		runtimeVersionCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
				true, false));
		String message = com.nokia.wrt.core.Messages.getString("NewProjectPage.ComboRuntimeVersionTooltip");
		runtimeVersionCombo.setToolTipText(message);
		// Items are listed newest first and the first one is selected. The combo is then hidden,
		// so getRuntimeVersion normally returns the latest runtime.
		String[] items = getItems();
		runtimeVersionCombo.setItems(items);
		if (items.length > 0) {
			runtimeVersionCombo.setText(items[0]);
		}
		runtimeVersionCombo.addSelectionListener(wizardPage);
		runtimeVersionLabel.setVisible(false);
		runtimeVersionCombo.setVisible(false);
		
		updateAuthorDetails();
	}

	/**
	 * Stored dialog values are always replaced by the configuration-scope preferences. A missing
	 * preference becomes "", which clears a stored author or email.
	 */
	private void updateAuthorDetails() {
		IDialogSettings dialogSettings = wizardPage.getWizard().getDialogSettings();
		Check.checkState(dialogSettings != null);
		
		String author = dialogSettings.get("author");
		
		IScopeContext context = new ConfigurationScope();
		IEclipsePreferences eclipsePreferences = context.getNode("com.nokia.wrt.s40");
		String defAuthor = eclipsePreferences.get("author", "");
		if(!defAuthor.equals(author))
			dialogSettings.put("author", defAuthor);
		
		String authorEmail = dialogSettings.get("authoremail");
		String defAuthorEmail = eclipsePreferences.get("authoremail", "");
		if(!defAuthorEmail.equals(authorEmail))
			dialogSettings.put("authoremail", defAuthorEmail);
	}

	private String[] getItems() {
		String[] versions = S40Util.getRuntimeVersions();
		String[] items = new String[versions.length];
		// Reversed, so the last entry of getRuntimeVersions comes first. For example, {"1.0",
		// "2.0"} gives "... - 2.0", then "... - 1.0".
		for (int i = versions.length - 1, j = 0; i >= 0; i--, j++)
			items[j] = S40Constants.VERSION_PREFIX + versions[i];
		return items;
	}

	/**
	 * @return the values specific to this page contributor.
	 */
	@Override
	public Map<String, Object> getPageValues() {
		Map<String, Object> pageValues = new HashMap<String,Object>(0);
		pageValues.put("runtimeVersion", getRuntimeVersion());
		// Special characters are converted only in the page values. getShortName returns the plain
		// trimmed text.
		pageValues.put("shortname", Util.splCharConversion(getShortName()));
		return pageValues;
	}

	/**
	 * @return the runtime version selected.
	 */
	public String getRuntimeVersion() {
		// Falls back to "1.0" when the combo is not created yet or has no text.
		if (runtimeVersionCombo != null) {
			if (!runtimeVersionCombo.getText().equals(""))
				return getVersionText(runtimeVersionCombo.getText());
		}
		return "1.0"; // default version
	}
	
	/***
	 * 
	 * @return the short name for Application 
	 */
	public String getShortName()
	{
		// The last value read stays for the import, which may run once the page is disposed.
		if(shortNameText != null && !shortNameText.isDisposed())
			shortName = shortNameText.getText().trim();
		return shortName;
	}

	/**
	 * Sets the short name of an imported package, which is then kept like a typed one. Null
	 * proposes one from the display name again.
	 */
	public void setShortName(String packageShortName) {
		shortNameEdited = packageShortName != null;
		String proposed = getDefaultShortName(wizardPage.getWidgetNameText().trim());
		if (shortNameEdited || proposed.length() <= 50)
			shortNameText.setText(shortNameEdited ? packageShortName : proposed);
	}

	/**
	 * Strips the prefix added in getItems. For example,
	 * "Series 40 web apps runtime - 2.0" gives "2.0".
	 */
	private String getVersionText(String text) {
		return text.substring(S40Constants.VERSION_PREFIX.length());
	}
	
	/**
	 * Set the parent object.
	 */
	@Override
	public void setParent(Object parent) {
		this.wizardPage = (NewProjectPage) parent;
		// The S40 rules of the page, as the import (S40ImportHandler) sets them, also for the wizard.
		wizardPage.setPageValidator(new S40PageValidator());
	}
	private FocusListener shortNameFocusListener = new FocusListener() {

		@Override
		public void focusGained(FocusEvent e) {

		}

		@Override
		public void focusLost(FocusEvent e) {

			// A non-empty field counts as user-edited and stops automatic copying. Clearing it
			// lets the display name be copied again.
			if (shortNameText.getText().length() > 0) {
				shortNameEdited = true;
			} else {
				shortNameEdited = false;
			}
		}
	};

	/**
	 * Updates the short name from the display name until the user edits it.
	 */
	@Override
	public void widgetModified(TypedEvent e) {
		/*
		 * Updates the short name based on the display name
		 */

		if (e.widget != shortNameText && !shortNameEdited
				&& e.widget instanceof Text) {

			// Reacts only to Text widgets other than the short name field, and only until the user
			// has edited the short name.
			String shortName = getDefaultShortName(wizardPage.getWidgetNameText().trim());

			// A name longer than 50 characters leaves the short name at its previous value.
			if (shortName.length() <= 50) {
				shortNameText.setText(shortName);
			}
		}

	}
	/**
	 * 
	 * @param dispName application name
	 * @return the default short name
	 */
	private String getDefaultShortName(String dispName) {
		
		return dispName;
	}
	/**
	 * Validates the shortname and reports the default author email in use.
	 */
	@Override
	public MessageManager validate() {
		
		String tmpShortName = shortNameText.getText();
		// A short name error takes priority. Otherwise the default author email is reported at
		// INFORMATION level, and null means nothing to report.
		MessageManager msgMgr = S40Util.isValidShortName(tmpShortName);
		if(msgMgr != null){
			return msgMgr;
		}
		else{
			String msg = getDefAuthorEmailMsg();
			if(msg != null) {
				return new MessageManager(getDefAuthorEmailMsg(),
						IMessageProvider.INFORMATION);
			}
		}
		return msgMgr;
	}
	
	private String getDefAuthorEmailMsg() {
		IDialogSettings dialogSettings = wizardPage.getWizard().getDialogSettings();
		Check.checkState(dialogSettings != null);
		
		String defAuthorEmail = dialogSettings.get("authoremail");
		// A null or blank email gives no message.
		if(defAuthorEmail == null || defAuthorEmail.trim().length() == 0)
			return null;
		
		return MessageFormat.format(Messages.S40NewProjectPageContributor_Author_Email_Msg, defAuthorEmail);
		
	}
}
