/*
 * Offers to remember the author name and e-mail typed into the S40 new-project wizard as
 * configuration-scope preferences under the node "com.nokia.wrt.s40". Before template processing,
 * getChangeStatefor compares each template value with its stored preference and
 * performPreprocessingTask ORs the results to decide whether to ask the user and which question to
 * show. Values are written and flushed only after the user confirms; getPageContributor supplies
 * the S40 page contributor.
 */
package com.nokia.wrt.s40.project;

import com.nokia.carbide.internal.api.template.engine.Template;
import com.nokia.wrt.wizards.contrib.AbstractNewProjectPageContributor;
import com.nokia.wrt.wizards.contrib.AbstractWTWizardContributor;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Contributor class for widget specific new project wizard page.
 *
 */
public class S40WTWizardContributor extends AbstractWTWizardContributor {

	public AbstractNewProjectPageContributor getPageContributor() {
		return new S40NewProjectPageContributor();
	}


	public void performPreprocessingTask(Template template, IWizard wizard){
		IScopeContext ctx = new ConfigurationScope();
		IEclipsePreferences eclipsePreferences = ctx
				.getNode("com.nokia.wrt.s40");
		// Bit flags returned by getChangeStatefor: 0 means nothing to save, 1 means no stored
		// value yet, 2 means the stored value differs. OR-ing both fields gives 3 when one is new
		// and the other changed.
		int no_change=0;
		int initial=1;
		//Default set to no change
		int saveMode=no_change;
		// check if contents modified or not
		final Object author=template.getTemplateValues().get("author");
		saveMode |= getChangeStatefor(eclipsePreferences, "author", author);
		final Object authorEmail=template.getTemplateValues().get("authoremail");
		saveMode |= getChangeStatefor(eclipsePreferences, "authoremail", authorEmail);

		if(saveMode != no_change){
			// Only a combined value of exactly 1 (every non-null field new) picks the first-save
			// message. A value of 2 or 3, for example a new author (1) with a changed e-mail (2),
			// picks the "details changed" message.
			String dialogMessage=saveMode==initial?Messages.S40WTWizardContributor_Save_Author_Details
					:Messages.S40WTWizardContributor_Author_Details_Changed;
		    // Opens a question dialog that returns true only when the user answers yes; any other
		    // answer leaves the preferences untouched.
		    boolean state = MessageDialog.open(MessageDialog.QUESTION, Display.getDefault().getActiveShell(), dialogMessage,
			        Messages.S40WTWizardContributor_Author_Details_dialog_Desc, SWT.NONE);
			if (state) {
				// A field without a value keeps its stored value.
				if (author != null)
					 eclipsePreferences.put("author", author.toString());
				if (authorEmail != null)
					 eclipsePreferences.put("authoremail", authorEmail.toString());
				try {
					 // Persists the preference node. A BackingStoreException is printed and
					 // otherwise ignored.
					 eclipsePreferences.flush();
				} catch (BackingStoreException e) {
					e.printStackTrace();
				}
			}
		}

	}


	/**
	 * Function to fetch if the content modified
	 * @param eclipsePreferences
	 * @param nameOfField
	 * @param fieldContent
	 * @return modification status
	 */
	private int getChangeStatefor(IEclipsePreferences eclipsePreferences, String nameOfField,Object fieldContent){

		// A null template value counts as no change, so a field the wizard did not supply never
		// triggers the dialog.
		if(fieldContent!=null){
			String storedValue=eclipsePreferences.get(nameOfField, null);
			if(storedValue==null){
				return 1;
			}else if (!storedValue.equals(fieldContent)) {
				return 2;
				}
		}
		return 0;
	}
	
	
	public int getViewOrder() {
		return 0;
	}

}
