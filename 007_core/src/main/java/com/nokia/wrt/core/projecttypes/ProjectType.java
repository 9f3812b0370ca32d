package com.nokia.wrt.core.projecttypes;

import com.nokia.wrt.core.Activator;
import com.nokia.wrt.core.project.IDeploymentHandler;
import com.nokia.wrt.core.project.IImportHandler;
import com.nokia.wrt.core.project.IPackager;
import com.nokia.wrt.core.project.IPreviewHandler;
import com.nokia.wrt.core.project.IProjectCreationDelegate;
import com.nokia.wrt.core.project.IValidator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This wraps the java implementation for the element projectType. The type
 * is introduced with a unique Id, and a human-readable name. The attribute
 * previewResource should point to an HTML file that can be loaded in the
 * preview browser.
 */

public class ProjectType {
	private String id;

	private String label;

	private String wizardId;

	private String natureId;

	/**
	 * Unique id of the declaring extension. Every handler lookup below filters configuration
	 * elements by it, then takes the element with this type's id.
	 */
	private String uniqueExtensionID;

	private String previewResource;

	private String extension;

	/**
	 * Created on first request and then cached; the other handlers are created anew on each call.
	 */
	private IPreviewHandler previewHandler;
	private IDeploymentHandler deploymentHandler;

	public ProjectType(String id, String label, String nature,
			String uniqueId, String wizard, String prevResource, String ext) {
		this.id = id;
		this.label = label;
		this.natureId = nature;
		this.uniqueExtensionID = uniqueId;
		this.wizardId = wizard;
		this.previewResource = prevResource;
		this.extension = ext;
	}

	/**
	 * A unique ID of the project type.
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * An internationalized label name for human consumption.
	 * 
	 * @return
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * A wizard id.
	 * 
	 * @return
	 */
	public String getWizardId() {
		return wizardId;
	}

	/**
	 * The nature identifying projects of this type.
	 * 
	 * @return
	 */
	public String getNatureId() {
		return natureId;
	}

	/**
	 * An HTML or main page from the project that serves as the main starting
	 * point.
	 * 
	 * @return
	 */
	public String getPreviewResource() {
		return previewResource;
	}

	/**
	 * The resource extension of the project type.
	 * 
	 * @return
	 */
	public String getExtesion() {
		return extension;
	}

	/**
	 * A delegate for runtime aspects that the wizard may evoke.
	 * 
	 * @return
	 */
	public IProjectCreationDelegate getProjectCreationDelegate() {
		// Returns a new instance on every call, built from this type's element only. Null
		// means no element, a creation failure, or a class of the wrong type; failures are logged.
		IProjectCreationDelegate result = null;
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IConfigurationElement[] config = registry
				.getConfigurationElementsFor(
						"com.nokia.wrt.core", "projectType", uniqueExtensionID); //$NON-NLS-1$ //$NON-NLS-2$

		if (config != null && config.length > 0) {
			try {
				result = (IProjectCreationDelegate) getElement(config)
						.createExecutableExtension("projectCreationDelegate"); //$NON-NLS-1$
			} catch (CoreException e) {
				Activator.log(Messages.ProjectType_ErrProjectCreationDelegate,
						e);
			} catch (ClassCastException e) {
				Activator.log(Messages.ProjectType_ErrProjectCreationDelegate,
						e);
			}

		}
		return result;
	}

	/**
	 * A handler that represents a model to describe additional import features
	 * code transformations when reading/restoring projects.
	 * 
	 * @return optional importHandler, or <code>null</code>
	 * 
	 * @see IImportHandler
	 */
	public IImportHandler getImportHandler() {
		// Same lookup as the creation delegate and also not cached; null when absent or not
		// creatable.
		IImportHandler result = null;
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IConfigurationElement[] config = registry
				.getConfigurationElementsFor(
						"com.nokia.wrt.core", "projectType", uniqueExtensionID); //$NON-NLS-1$ //$NON-NLS-2$

		if (config != null && config.length > 0) {
			try {
				result = (IImportHandler) getElement(config)
						.createExecutableExtension("importHandler"); //$NON-NLS-1$
			} catch (CoreException e) {
				Activator.log(Messages.ProjectType_ErrCreateImportHandler, e);
			} catch (ClassCastException e) {
				Activator.log(Messages.ProjectType_ErrCreateImportHandler, e);
			}

		}
		return result;
	}

	/**
	 * @return optional validator, or <code>null</code>
	 * @see IValidator
	 */
	public IValidator getValidator() {
		// New instance per call; null when absent or not creatable, with the error logged.
		IValidator result = null;
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IConfigurationElement[] config = registry
				.getConfigurationElementsFor(
						"com.nokia.wrt.core", "projectType", uniqueExtensionID); //$NON-NLS-1$ //$NON-NLS-2$

		if (config != null && config.length > 0) {
			try {
				result = (IValidator) getElement(config)
						.createExecutableExtension("validator"); //$NON-NLS-1$
			} catch (CoreException e) {
				Activator.log(Messages.ProjectType_ErrCreateValidator, e);
			} catch (ClassCastException e) {
				Activator.log(Messages.ProjectType_ErrCreateValidator, e);
			}

		}
		return result;
	}

	/**
	 * @return optional packager, or <code>null</code>
	 * @see IPackager
	 */
	public IPackager getPackager() {
		// New instance per call; null when absent or not creatable, with the error logged.
		IPackager result = null;
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IConfigurationElement[] config = registry
				.getConfigurationElementsFor(
						"com.nokia.wrt.core", "projectType", uniqueExtensionID); //$NON-NLS-1$ //$NON-NLS-2$

		if (config != null && config.length > 0) {
			try {
				result = (IPackager) getElement(config)
						.createExecutableExtension("packager"); //$NON-NLS-1$
			} catch (CoreException e) {
				Activator.log(Messages.ProjectType_ErrCreatePackager, e);
			} catch (ClassCastException e) {
				Activator.log(Messages.ProjectType_ErrCreatePackager, e);
			}

		}
		return result;
	}

	/**
	 * Similar to {@link #getImportHandler()} returns optional preview handler,
	 * if one is available. The handler is created once and cached.
	 * 
	 * @return optional preview handler or <code>null</code>
	 * @see IPreviewHandler
	 */
	public IPreviewHandler getPreviewHandler() {
		// Only a successful creation is cached. After a failure or a missing element the registry
		// is queried again on the next call.
		if (previewHandler == null) {

			IExtensionRegistry registry = Platform.getExtensionRegistry();

			IConfigurationElement[] config = registry
					.getConfigurationElementsFor(
							"com.nokia.wrt.core", "projectType", //$NON-NLS-1$ //$NON-NLS-2$
							uniqueExtensionID);

			if (config != null && config.length > 0) {
				try {
					previewHandler = (IPreviewHandler) getElement(config)
							.createExecutableExtension("previewHandler"); //$NON-NLS-1$
				} catch (CoreException e) {
					Activator
							.log(Messages.ProjectType_ErrCreatePreviewHandler,
									e);
				} catch (ClassCastException e) {
					Activator
							.log(Messages.ProjectType_ErrCreatePreviewHandler,
									e);
				}

			}
		}

		return previewHandler;
	}

	/**
	 * A deployment handler can be optionally assigned for improved mobile
	 * device deployment. The handler is created once and cached.
	 * 
	 * @return optional deploymentHandler
	 * @see IDeploymentHandler
	 */
	public IDeploymentHandler getDeploymentHandler() {
		// Cached on success only, like the preview handler; a null result is retried each call.
		if (deploymentHandler == null) {

			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] config = registry
					.getConfigurationElementsFor(
							"com.nokia.wrt.core", "projectType", //$NON-NLS-1$ //$NON-NLS-2$
							uniqueExtensionID);

			if (config != null && config.length > 0) {
				try {
					deploymentHandler = (IDeploymentHandler) getElement(config)
							.createExecutableExtension("deploymentHandler"); //$NON-NLS-1$
				} catch (CoreException e) {
					Activator.log(
							Messages.ProjectType_ErrCreateDeploymentHandler, e);
				} catch (ClassCastException e) {
					Activator.log(
							Messages.ProjectType_ErrCreateDeploymentHandler, e);
				}
			}
		}
		return deploymentHandler;
	}

	/**
	 * The element of this type among the elements of its declaring extension, which may declare
	 * several types; the first element when none has this type's id.
	 */
	private IConfigurationElement getElement(IConfigurationElement[] config) {
		for (IConfigurationElement element : config) {
			if (id != null && id.equals(element.getAttribute("id"))) { //$NON-NLS-1$
				return element;
			}
		}
		return config[0];
	}
}
