/*
 * Stand-in for com.nokia.carbide.templatewizard.ITemplateCollector of the maker's template
 * wizard: something that contributes templates to the new-project template wizard.
 */
package com.nokia.carbide.templatewizard;

import com.nokia.carbide.internal.api.template.engine.Template;

import java.util.List;

public interface ITemplateCollector {

	List<Template> getTemplates();
}
