/*
 * Builds the list of wizard templates from every extension contributed to a template extension
 * point, creating one Template per configuration element. For each element it reads the id,
 * location, group label and image attributes, maps the app type through the project type
 * repository to a project type id and wizard id, and loads the template definition from the
 * contributing bundle. It then attaches a list icon and a preview image, falling back to icons
 * from this plugin. An element that throws while being read is logged and skipped, so the other
 * contributions are still collected.
 */
package com.nokia.wrt.addon.template;

import com.nokia.carbide.internal.api.template.engine.Template;
import com.nokia.carbide.internal.api.template.engine.TemplateLoader;
import com.nokia.carbide.internal.template.gen.Template.TemplateType;
import com.nokia.carbide.templatewizard.ITemplateCollector;
import com.nokia.wrt.addon.Activator;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWTException;
import org.osgi.framework.Bundle;

public class WRTTemplateCollector implements ITemplateCollector {
	private static final String EXTENSIONPOINT_ID = "com.nokia.wrt.addon.templatewizard";
	private static final String TEMPLATE_ID = "templateId";
	private static final String LOCATION = "location";
	private static final String GROUPLABEL = "groupLabel";
	private static final String IMAGE = "image";
	private static final String TEMPLATE_IMAGE = "templateImage";
	private static final String APP_TYPE = "appType";
	private static final String DEFAULT_IMAGE = "icons/default_template_image.png";
	
	// Returns the given URL only if it can be resolved to a file URL, otherwise null.
	public URL getResolvedURL(URL libraryURL) {
		URL resolved = null;
		if (libraryURL != null) {
			try {
				// The file URL that is returned is discarded; the call serves only as a check, and
				// callers get back the original bundle URL.
				FileLocator.toFileURL(libraryURL);
				resolved = libraryURL;
			} catch (IOException e) {
				resolved = null;
			}
		}
		return resolved;
	}
	
	@Override
	public List<Template> getTemplates() {
	ProjectTypeRepository projectTypeRep = ProjectTypeRepository.getInstance();
	
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		List<Template> templates = new ArrayList<Template>();
		// Without a registry or the extension point, an empty list is returned rather than null.
		if (registry == null)
			return templates;
		IExtensionPoint point = registry.getExtensionPoint(EXTENSIONPOINT_ID);
		if (point == null)
			return templates;
		IExtension[] extensions = point.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			// The contributor's namespace is used as the bundle symbolic name for
			// Platform.getBundle below, so template paths resolve inside the contributing bundle.
			String pluginId = extension.getNamespaceIdentifier().trim();
			IConfigurationElement[] configurations = extension
					.getConfigurationElements();
			for (int j = 0; j < configurations.length; j++) {
				IConfigurationElement element = configurations[j];
				try {
					// An absent attribute makes getAttribute return null, and the trim throws a
					// NullPointerException; the outer catch logs it and that element is skipped.
					String templateId = element.getAttribute(TEMPLATE_ID)
							.trim();
					String location = element.getAttribute(LOCATION).trim();
					String groupLabel = element.getAttribute(GROUPLABEL).trim();
					String imageAttribute = element.getAttribute(IMAGE).trim();
					// The preview image is not trimmed and may be absent; that case is handled
					// further down.
					String templateImageAttribute = element
							.getAttribute(TEMPLATE_IMAGE);
					String appType = "";
					String appTypeId="";
					String wizardId="";
					try{
					// An absent app type throws here and an empty one fails the test, so both end
					// up as "S40 1.x".
					appType = element.getAttribute(APP_TYPE).trim();
					if (appType==null || "".equals(appType)){
						appType = "S40 1.x";
					}
					}catch (Exception e) {
						appType = "S40 1.x";
					}
					// An app type unknown to the repository leaves appTypeId and wizardId as empty
					// strings.
					ProjectType prjType=projectTypeRep.getProjectType(appType);
					if (prjType!=null){
						appTypeId=prjType.getId();
						wizardId=prjType.getWizardId();
					}

					Bundle bundle = Platform.getBundle(pluginId);
					URL templateUrl = getResolvedURL(FileLocator.find(bundle,
							new Path(location), null));
					TemplateType templateType = null;
					// A load failure is only printed; the template is still built with a null
					// template type.
					try {
						templateType = TemplateLoader.loadTemplate(bundle,
								templateUrl, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Template template = new Template(templateUrl, bundle,
							templateType, groupLabel, "", templateId,wizardId);
					if (imageAttribute != null) {
						URL iconUrl = getResolvedURL(bundle
								.getEntry(imageAttribute));
						ImageDescriptor imageDescriptor = null;
						if (iconUrl != null) {
							imageDescriptor = ImageDescriptor
									.createFromURL(iconUrl);
							try {
								// Fall back to the default icon if the image cannot be loaded
								if (imageDescriptor == null || (imageDescriptor.getImageData() == null)){
									imageDescriptor = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/default.gif");
								} else {
									// Creating the image forces it to be decoded, so an unreadable
									// file raises the SWTException that selects the default icon.
									imageDescriptor.createImage();
								}
							} catch (SWTException e) {
								imageDescriptor = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/default.gif");
								e.printStackTrace();
							}
						} else {
							// When the image entry cannot be resolved in the bundle, the fallback
							// icon is chosen by project type id.
							if (appTypeId.equalsIgnoreCase("WRT 1.x")) {
								imageDescriptor = Activator.
								imageDescriptorFromPlugin(
										Activator.PLUGIN_ID,
										"icons/Sym_project.png");

							} else {
								imageDescriptor = Activator.
								imageDescriptorFromPlugin(
										Activator.PLUGIN_ID,
										"icons/project_wgt_16X16.png");
							}
						}
						template.setImageDescriptor(imageDescriptor);
						// The project type id is set inside the image branch, next to the icon.
						template.setProjectTypeId(appTypeId);
					}
					ImageDescriptor templateImageDescriptor = null;
					if (templateImageAttribute != null) {
						URL imageURL = getResolvedURL(bundle
								.getEntry(templateImageAttribute));
						if (imageURL != null)
							templateImageDescriptor = ImageDescriptor
									.createFromURL(imageURL);
					}
					// An absent or unresolvable preview image falls back to DEFAULT_IMAGE.
					if (templateImageDescriptor == null)
						templateImageDescriptor = Activator
								.imageDescriptorFromPlugin(Activator.PLUGIN_ID,
										DEFAULT_IMAGE);
					template.setTemplateImageDescriptor(templateImageDescriptor);
					// A template is added only when every step above completed without an
					// exception.
					templates.add(template);
				} catch (InvalidRegistryObjectException x) {
					Activator.log(x);
				} catch (Exception e) {
					Activator.log(e);
				}
			}
		}
		return templates;
	}
}
