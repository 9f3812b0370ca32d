/*
 * Part of the stand-in for the maker's template wizard: runs the processes of a template in
 * file order, the step the wizard takes on Finish after its pages have filled the template
 * values (PROJECT_NAME and the page values).
 */
package com.nokia.carbide.templatewizard.process;

import com.nokia.carbide.internal.api.template.engine.Template;
import com.nokia.carbide.internal.template.gen.Template.ParameterType;
import com.nokia.carbide.internal.template.gen.Template.ProcessType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public final class ProcessRunner {

	private static final String PLUGIN_ID = "com.nokia.carbide.templatewizard"; //$NON-NLS-1$
	private static final Pattern VARIABLE = Pattern.compile("\\$\\(([^)]+)\\)"); //$NON-NLS-1$

	private ProcessRunner() {
	}

	/**
	 * Instantiates each process class from its bundle and runs it with the template and its
	 * parameters. The first failing process stops the run.
	 */
	public static void runProcesses(final Template template, IProgressMonitor monitor) throws CoreException {
		if (template.getTemplateType() == null)
			throw error("Template " + template.getTemplateUrl() + " was not loaded", null); //$NON-NLS-1$ //$NON-NLS-2$
		List<ProcessType> processes = new ArrayList<ProcessType>(template.getTemplateType().getProcess());
		SubMonitor sub = SubMonitor.convert(monitor, processes.size());
		for (ProcessType processType : processes) {
			final AbstractProjectProcess process = instantiate(processType);
			final List<IParameter> parameters = new ArrayList<IParameter>();
			for (ParameterType p : processType.getParameter())
				parameters.add(new Parameter(p, template.getTemplateValues()));
			final IProgressMonitor child = sub.split(1);
			if (process.mustRunInUIThread() && Display.getCurrent() == null) {
				final CoreException[] failure = new CoreException[1];
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						try {
							process.process(template, parameters, child);
						} catch (CoreException e) {
							failure[0] = e;
						}
					}
				});
				if (failure[0] != null)
					throw failure[0];
			} else {
				process.process(template, parameters, child);
			}
		}
	}

	/**
	 * Replaces each $(KEY) whose key is in values by the value's text; other text stays.
	 */
	public static String substitute(String text, Map<String, Object> values) {
		if (text == null || values == null)
			return text;
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = values.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value.toString() : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static AbstractProjectProcess instantiate(ProcessType processType) throws CoreException {
		Bundle bundle = Platform.getBundle(processType.getBundle());
		if (bundle == null)
			throw error("Bundle " + processType.getBundle() + " is not installed", null); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Class<?> cls = bundle.loadClass(processType.getClass_());
			return (AbstractProjectProcess) cls.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw error("Cannot create process " + processType.getClass_(), e); //$NON-NLS-1$
		}
	}

	private static CoreException error(String msg, Throwable t) {
		return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, msg, t));
	}

	private static final class Parameter implements IParameter {
		private final ParameterType type;
		private final Map<String, Object> values;

		Parameter(ParameterType type, Map<String, Object> values) {
			this.type = type;
			this.values = values;
		}

		public String getName() {
			return type.getName();
		}

		public String getAttributeValue(String name) {
			for (FeatureMap.Entry entry : type.getAnyAttribute()) {
				if (name.equals(entry.getEStructuralFeature().getName()))
					return substitute(entry.getValue() == null ? null : entry.getValue().toString(), values);
			}
			return null;
		}
	}
}
