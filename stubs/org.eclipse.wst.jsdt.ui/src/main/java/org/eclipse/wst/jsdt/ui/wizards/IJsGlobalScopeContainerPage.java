// Stand-in for JSDT UI's IJsGlobalScopeContainerPage: a wizard page that chooses an include path container entry
// (extension point org.eclipse.wst.jsdt.ui.JsGlobalScopeContainerPage).
package org.eclipse.wst.jsdt.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;

public interface IJsGlobalScopeContainerPage extends IWizardPage {

	/** Called when the wizard finishes; false keeps it open. */
	boolean finish();

	/** The container entry chosen. */
	IIncludePathEntry getSelection();

	/** The entry being edited, or null for a new one. */
	void setSelection(IIncludePathEntry containerEntry);
}
