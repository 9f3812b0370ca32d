package com.nokia.wrt.wizards.contrib;

import com.nokia.carbide.internal.api.template.engine.Template;

import org.eclipse.jface.wizard.IWizard;

/**
 * Contribution to the web app project wizards, registered with extension point
 * com.nokia.wrt.projectWizardContributor (element contributor, attribute class).
 */
public abstract class AbstractWTWizardContributor {

	public abstract AbstractNewProjectPageContributor getPageContributor();

	/**
	 * Called with the chosen template before the project is generated from it.
	 */
	public abstract void performPreprocessingTask(Template template, IWizard wizard);

	/**
	 * Sections are shown in ascending view order.
	 */
	public abstract int getViewOrder();
}
