/*
 * Holds the shared analytics state and the template editing used by the wizard contributor.
 * Loading the class looks up, once, the configuration element that the analytics library bundle
 * contributes to the add-on libraries extension point. getCEforAnalLibrary returns that cached
 * element, or null when there is none. The template methods add one cached process definition for
 * AnalyticsProcess, with project-name and app-key parameters, and later remove that same object.
 * Both add and remove therefore work on the identity of a single shared instance.
 */
package com.nokia.wt.s40.analytics;

import com.nokia.carbide.internal.api.template.engine.Template;
import com.nokia.carbide.internal.template.gen.Template.ParameterType;
import com.nokia.carbide.internal.template.gen.Template.ProcessType;
import com.nokia.carbide.internal.template.gen.Template.TemplateFactory;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

public final class TemplateUtil {

	/**
	 * Built on first need and reused for every template, so removeAnalyticsSupportfromTemplate can
	 * find it by identity.
	 */
	private static ProcessType analyticsProcType = null;
	private static String LIBRARY_EXT_ID = "com.nokia.wrt.addon.libraries"; //$NON-NLS-1$
	public static String ANAL_PLUGIN_ID = "com.nokia.wrt.analytics.library"; //$NON-NLS-1$

	private static IConfigurationElement analCE = null;

	static {
		// Runs once per class load; extensions registered after that are not seen.
		fetchCEforAnalLibrary();
	}

	public static void checkAndUpdateAnalyticsSupportforTemplate(Template template) {
		
		ProcessType analyticsProcessType = null;
		List<ProcessType> processTypes = template.getTemplateType()
				.getProcess();
		// A template that already declares AnalyticsProcess keeps its own entry and gets no second
		// copy.
		for (ProcessType processType : processTypes) {
			String className = processType.getClass_();
			if (AnalyticsProcess.class.getName().equals(className)) {
				analyticsProcessType = processType;
				break;
			}

		}
		if (analyticsProcessType == null) {
			if (analyticsProcType == null) {
				// prepare process passing project name and app key to the
				// AnalyticsProcess class
				analyticsProcType = TemplateFactory.eINSTANCE
						.createProcessType();
				analyticsProcType.setClass(AnalyticsProcess.class.getName());
				analyticsProcType.setBundle("com.nokia.wt.s40.analytics"); //$NON-NLS-1$

				addParameterType(
						"project", "projectName", "$(PROJECT_NAME)",analyticsProcType); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Parameter values are literal placeholder strings named after the keys that
				// AnalNewPageContributor.getPageValues sets.
				addParameterType("analytics", "iaaAppKey", "$(IAA_APP_KEY)",analyticsProcType); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			analyticsProcessType = analyticsProcType;

			// add analytics process to template's process list
			template.getTemplateType().getProcess().add(analyticsProcessType);
		}

	}

	@SuppressWarnings("unchecked")
	public static void addParameterType(String name, String attrName,String attrValue, ProcessType curProcessType) {
		ParameterType parameterType = null;
		List<ParameterType> parameterTypes = curProcessType.getParameter();

		// Each parameter gets one EMF attribute typed as AnySimpleType with an Object instance
		// class, marked as attribute-kind in the extended metadata.
		parameterType = TemplateFactory.eINSTANCE
				.createParameterType();
		parameterType.setName(name);
		EAttribute eAttr = EcoreFactory.eINSTANCE.createEAttribute();
		eAttr.setName(attrName);
		eAttr.setChangeable(true);
		EDataType eData = EcoreFactory.eINSTANCE.createEDataType();
		eData.setName("AnySimpleType"); //$NON-NLS-1$
		eData.setInstanceClass(Object.class);
		eData.setInstanceClassName(Object.class.getName());
		eData.setInstanceTypeName(Object.class.getName());
		eAttr.setEType(eData);
		ExtendedMetaData.INSTANCE.setFeatureKind(eAttr,
				ExtendedMetaData.ATTRIBUTE_FEATURE);

		parameterType.getAnyAttribute().add(eAttr,
				attrValue);
		// Appends without checking, so calling this twice for one process adds two parameters.
		parameterTypes.add(parameterType);
	}

	public static void removeAnalyticsSupportfromTemplate(Template template) {
		List<ProcessType> processTypes = template.getTemplateType()
				.getProcess();
		if (analyticsProcType != null) {
			// Only the shared instance is removed; a process that the template declared itself
			// stays in place.
			processTypes.remove(analyticsProcType);
		}
	}

	public static IConfigurationElement getCEforAnalLibrary() {
		return analCE;
	}

	private static void fetchCEforAnalLibrary() {
		IConfigurationElement[] ices = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(LIBRARY_EXT_ID);
		for (IConfigurationElement ice : ices) {
			String namespace = ice.getNamespaceIdentifier();
			// The first element whose contributing namespace equals ANAL_PLUGIN_ID is kept, and
			// any others are ignored.
			if (TemplateUtil.ANAL_PLUGIN_ID.equals(namespace)) {
				analCE = ice;
				break;
			}
		}
	}
}
