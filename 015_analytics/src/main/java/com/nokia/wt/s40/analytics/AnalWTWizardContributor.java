/*
 * Plugs the analytics page into the new-project wizard and, before generation, adds the analytics
 * process to the template or strips it, depending on the page's values. When analytics is on, the
 * chosen app key is also added to a comma-joined list in the wizard's dialog settings.
 * AnalNewPageContributor reads that list back as its combo choices.
 */
package com.nokia.wt.s40.analytics;

import com.nokia.carbide.internal.api.template.engine.Template;
import com.nokia.sdt.utils.Check;
import com.nokia.wrt.wizards.contrib.AbstractNewProjectPageContributor;
import com.nokia.wrt.wizards.contrib.AbstractWTWizardContributor;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;

public class AnalWTWizardContributor extends AbstractWTWizardContributor {
	/**
	 * Dialog-settings key shared with AnalNewPageContributor.getItems.
	 */
	public static final String IAA_APP_KEYS = "iaa_app_keys"; //$NON-NLS-1$

	public AbstractNewProjectPageContributor getPageContributor() {
		return new AnalNewPageContributor();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void performPreprocessingTask(Template template, IWizard wizard) {
		// Any non-null value counts as "on"; the page stores null when the checkbox is unticked.
		Object analytics = template.getTemplateValues().get(
				"analytics"); //$NON-NLS-1$

		// add analytics process to template's process list
		if (analytics != null) {

			checkAndUpdateAnalyticsSupportforTemplate(template);

			Object appKey = template.getTemplateValues().get(
					"IAA_APP_KEY"); //$NON-NLS-1$
			persistAppKey(wizard, appKey);
		} else {

			TemplateUtil.removeAnalyticsSupportfromTemplate(template);
		}
	}

	/**
	 * Remembers the app key in the dialog settings unless already stored.
	 */
	private void persistAppKey(IWizard wizard, Object appKey) {
		IDialogSettings dialogSettings = wizard.getDialogSettings();
		Check.checkState(dialogSettings != null);

		String app_keys = dialogSettings.get(IAA_APP_KEYS);
		boolean keyFound = false;
		if (app_keys != null) {
			String[] keys = app_keys.split(","); //$NON-NLS-1$
			for (String key : keys) {
				if (key.equals(appKey)) {
					keyFound = true;
					break;
				}
			}

			if (!keyFound) {
				// For example, a stored "k1,k2" and a new key "k3" become "k1,k2,k3"; a key
				// already in the list leaves the settings unchanged.
				app_keys = app_keys + "," + appKey; //$NON-NLS-1$
			}

		} else {
			app_keys = appKey.toString();

		}

		if (!keyFound) {
			dialogSettings.put(IAA_APP_KEYS, app_keys);

		}
	}

	@Override
	public int getViewOrder() {
		return 1;
	}

	private void checkAndUpdateAnalyticsSupportforTemplate(Template template) {
		TemplateUtil.checkAndUpdateAnalyticsSupportforTemplate(template);		
	}

}
