/*
 * Lets the user choose a template from a single-selection table. Each row shows the template's
 * group label followed by its type label, or its id when the label is empty, and the chosen
 * template's description appears below the table. A field holds the selection; the constructor
 * sets it to the first template, and the viewer's listener updates it. The page is complete
 * exactly while a template is selected. An empty list shows an error and keeps the page
 * incomplete.
 */
package com.nokia.wrt.wizards;

import com.nokia.carbide.internal.api.template.engine.Template;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * First page of the new project wizard: the template to create the project from. The first
 * template is chosen until the user picks another.
 */
public class NewProjectTemplatePage extends WizardPage {

	private final List<Template> templates;
	private Template selected;

	NewProjectTemplatePage(List<Template> templates) {
		super("NewProjectTemplatePage"); //$NON-NLS-1$
		setTitle(WizardMessages.NewProjectWizard_TemplatePageTitle);
		setDescription(WizardMessages.NewProjectWizard_TemplatePageDesc);
		this.templates = templates;
		// Chosen before the control exists, so getSelectedTemplate gives a template even if the
		// page is never shown.
		selected = templates.isEmpty() ? null : templates.get(0);
		setPageComplete(selected != null);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		final TableViewer viewer = new TableViewer(container, SWT.BORDER | SWT.SINGLE);
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		final Label description = new Label(container, SWT.WRAP);
		description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Images are created through a manager tied to the table control and are released when the
		// table is disposed.
		final LocalResourceManager images = new LocalResourceManager(JFaceResources.getResources(), viewer.getControl());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Template template = (Template) element;
				String label = template.getTemplateType().getLabel();
				// For example, group "Basic" with an empty type label and id "app" is shown as
				// "Basic: app".
				return template.getGroupLabel() + ": " //$NON-NLS-1$
						+ (label == null || label.length() == 0 ? template.getId() : label);
			}

			@Override
			public Image getImage(Object element) {
				ImageDescriptor image = ((Template) element).getImageDescriptor();
				return image == null ? null : images.create(image);
			}
		});
		viewer.addSelectionChangedListener(event -> {
			// Null when the selection is cleared, which makes the page incomplete.
			selected = (Template) event.getStructuredSelection().getFirstElement();
			String text = selected == null ? null : selected.getTemplateType().getDescription();
			description.setText(text == null ? "" : text); //$NON-NLS-1$
			setPageComplete(selected != null);
		});
		viewer.setInput(templates);
		if (selected != null) {
			// A programmatic selection fires the listener above, so the description of the first
			// template is shown at once.
			viewer.setSelection(new StructuredSelection(selected));
		} else {
			// The page stays incomplete, as the constructor already set.
			setErrorMessage(WizardMessages.NewProjectWizard_NoTemplates);
		}
		setControl(container);
	}

	public Template getSelectedTemplate() {
		return selected;
	}
}
