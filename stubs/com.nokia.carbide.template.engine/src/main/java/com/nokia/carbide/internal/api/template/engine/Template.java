/*
 * Stand-in for com.nokia.carbide.internal.api.template.engine.Template of the maker's template
 * engine: one template offered by the template wizard, with its loaded type (the processes) and
 * the values map the wizard fills before the processes run.
 */
package com.nokia.carbide.internal.api.template.engine;

import com.nokia.carbide.internal.template.gen.Template.TemplateType;
import com.nokia.carbide.template.engine.ITemplate;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

public class Template implements ITemplate {

	private final URL templateUrl;
	private final Bundle bundle;
	private final TemplateType templateType;
	private final String groupLabel;
	private final String description;
	private final String id;
	private final String wizardId;
	private final Map<String, Object> templateValues = new HashMap<String, Object>();
	private ImageDescriptor imageDescriptor;
	private ImageDescriptor templateImageDescriptor;
	private String projectTypeId;

	public Template(URL templateUrl, Bundle bundle, TemplateType templateType, String groupLabel,
			String description, String id, String wizardId) {
		this.templateUrl = templateUrl;
		this.bundle = bundle;
		this.templateType = templateType;
		this.groupLabel = groupLabel;
		this.description = description;
		this.id = id;
		this.wizardId = wizardId;
	}

	public Map<String, Object> getTemplateValues() {
		return templateValues;
	}

	/**
	 * May be null when the template file failed to load.
	 */
	public TemplateType getTemplateType() {
		return templateType;
	}

	/**
	 * Files named by relative paths in processes are resolved against this URL.
	 */
	public URL getTemplateUrl() {
		return templateUrl;
	}

	public String getId() {
		return id;
	}

	public String getGroupLabel() {
		return groupLabel;
	}

	/**
	 * The id of the wizard that offers this template.
	 */
	public String getWizardId() {
		return wizardId;
	}

	public ImageDescriptor getImageDescriptor() {
		return imageDescriptor;
	}

	public String getProjectTypeId() {
		return projectTypeId;
	}

	public void setImageDescriptor(ImageDescriptor imageDescriptor) {
		this.imageDescriptor = imageDescriptor;
	}

	public void setTemplateImageDescriptor(ImageDescriptor templateImageDescriptor) {
		this.templateImageDescriptor = templateImageDescriptor;
	}

	public void setProjectTypeId(String projectTypeId) {
		this.projectTypeId = projectTypeId;
	}
}
