/*
 * Stand-in for com.nokia.carbide.template.engine.ITemplate of the maker's template engine:
 * a template being generated, seen by its processes.
 */
package com.nokia.carbide.template.engine;

import java.util.Map;

public interface ITemplate {

	/**
	 * The values the wizard pages filled in (e.g. "PROJECT_NAME", "author"). Processes read them
	 * and $(KEY) in parameter values and copied files is replaced by them. The map is live.
	 */
	Map<String, Object> getTemplateValues();
}
