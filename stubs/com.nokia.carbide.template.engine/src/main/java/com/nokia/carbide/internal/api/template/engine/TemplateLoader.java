/*
 * Stand-in for com.nokia.carbide.internal.api.template.engine.TemplateLoader of the maker's
 * template engine: reads a template file into its TemplateType.
 *
 * Format read (the parts the processes of this product use):
 *   <template label="Basic Web App" description="...">
 *     <process class="a.b.SomeProcess" bundle="a.b">
 *       <parameter name="project" projectName="$(PROJECT_NAME)"/>
 *       <parameter name="container" id="com.nokia.wrt.s40/1.0"/>
 *     </process>
 *   </template>
 * Processes keep file order. Every parameter attribute except "name" goes into its any-attribute
 * map, values unsubstituted ($(KEY) is replaced when the processes run).
 */
package com.nokia.carbide.internal.api.template.engine;

import com.nokia.carbide.internal.template.gen.Template.ParameterType;
import com.nokia.carbide.internal.template.gen.Template.ProcessType;
import com.nokia.carbide.internal.template.gen.Template.TemplateFactory;
import com.nokia.carbide.internal.template.gen.Template.TemplateType;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.osgi.framework.Bundle;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TemplateLoader {

	private static final String PLUGIN_ID = "com.nokia.carbide.template.engine"; //$NON-NLS-1$

	/**
	 * @param bundle the bundle holding the template; processes naming no bundle are loaded from it
	 * @param url the template file
	 * @param validate when true, a process without a class, or naming a bundle that is not
	 *        installed, fails the load
	 */
	public static TemplateType loadTemplate(Bundle bundle, URL url, boolean validate) throws CoreException {
		if (url == null)
			throw error("No template file", null); //$NON-NLS-1$
		Element root;
		try (InputStream in = url.openStream()) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(false);
			root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw error("Cannot read template " + url, e); //$NON-NLS-1$
		}
		TemplateFactory factory = TemplateFactory.eINSTANCE;
		TemplateType type = factory.createTemplateType();
		type.setLabel(root.getAttribute("label")); //$NON-NLS-1$
		type.setDescription(root.getAttribute("description")); //$NON-NLS-1$
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"process".equals(n.getNodeName())) //$NON-NLS-1$
				continue;
			Element pe = (Element) n;
			ProcessType process = factory.createProcessType();
			String cls = pe.getAttribute("class").trim(); //$NON-NLS-1$
			String bundleId = pe.getAttribute("bundle").trim(); //$NON-NLS-1$
			if (bundleId.length() == 0 && bundle != null)
				bundleId = bundle.getSymbolicName();
			if (validate) {
				if (cls.length() == 0)
					throw error("A process in " + url + " names no class", null); //$NON-NLS-1$ //$NON-NLS-2$
				if (bundle != null && bundle.getBundleContext() != null && !isInstalled(bundle, bundleId))
					throw error("Bundle " + bundleId + " of process " + cls + " is not installed", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			process.setClass(cls);
			process.setBundle(bundleId);
			for (Node c = pe.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (!(c instanceof Element) || !"parameter".equals(c.getNodeName())) //$NON-NLS-1$
					continue;
				ParameterType param = factory.createParameterType();
				NamedNodeMap attrs = c.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					Attr a = (Attr) attrs.item(i);
					if ("name".equals(a.getName())) //$NON-NLS-1$
						param.setName(a.getValue());
					else
						param.getAnyAttribute().add(
								ExtendedMetaData.INSTANCE.demandFeature(null, a.getName(), false), a.getValue());
				}
				process.getParameter().add(param);
			}
			type.getProcess().add(process);
		}
		return type;
	}

	private static boolean isInstalled(Bundle bundle, String bundleId) {
		for (Bundle b : bundle.getBundleContext().getBundles())
			if (b.getSymbolicName() != null && b.getSymbolicName().equals(bundleId))
				return true;
		return false;
	}

	private static CoreException error(String msg, Throwable t) {
		return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, msg, t));
	}
}
