// Stand-in for JSDT UI's include path property page ("JavaScript Include Path" of a JavaScript project): lists the
// raw include path entries, a container with the image of its JsGlobalScopeUIInitializer and its resolved files;
// Add Library / Edit open the JsGlobalScopeContainerPage registered for the container id in a wizard and write the
// entry it returns into the include path (.settings/.jsdtscope).
package org.eclipse.wst.jsdt.internal.ui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJsGlobalScopeContainer;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.ui.wizards.IJsGlobalScopeContainerPage;

public class IncludePathPropertyPage extends PropertyPage {

	private static final String PLUGIN_ID = "org.eclipse.wst.jsdt.ui"; //$NON-NLS-1$

	private IJavaScriptProject jsProject;
	private TreeViewer viewer;
	private Button editButton;
	private LocalResourceManager images;
	private final Map<String, IJsGlobalScopeContainerInitializerExtension> uiInitializers = new HashMap<String, IJsGlobalScopeContainerInitializerExtension>();

	@Override
	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();
		jsProject = JavaScriptCore.create(Adapters.adapt(getElement(), IProject.class));
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		images = new LocalResourceManager(JFaceResources.getResources(), composite);

		viewer = new TreeViewer(composite, SWT.BORDER | SWT.SINGLE);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new EntryContentProvider());
		viewer.setLabelProvider(new EntryLabelProvider());
		viewer.setInput(jsProject);

		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		Button addButton = createButton(buttons, IncludePathMessages.IncludePathPropertyPage_addLibrary);
		addButton.addListener(SWT.Selection, e -> addLibrary());
		editButton = createButton(buttons, IncludePathMessages.IncludePathPropertyPage_edit);
		editButton.setEnabled(false);
		editButton.addListener(SWT.Selection, e -> edit());
		viewer.addSelectionChangedListener(e -> editButton.setEnabled(getEditedPage() != null));
		return composite;
	}

	private static Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		return button;
	}

	/** The registered container page of the selected container entry, or null. */
	private IConfigurationElement getEditedPage() {
		Object selected = viewer.getStructuredSelection().getFirstElement();
		if (!(selected instanceof IIncludePathEntry)
				|| ((IIncludePathEntry) selected).getEntryKind() != IIncludePathEntry.CPE_CONTAINER)
			return null;
		return find("JsGlobalScopeContainerPage", ((IIncludePathEntry) selected).getPath().segment(0)); //$NON-NLS-1$
	}

	private void addLibrary() {
		ListDialog dialog = new ListDialog(getShell());
		dialog.setTitle(IncludePathMessages.IncludePathPropertyPage_addLibraryTitle);
		dialog.setMessage(IncludePathMessages.IncludePathPropertyPage_addLibraryMessage);
		dialog.setContentProvider(ArrayContentProvider.getInstance());
		dialog.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IConfigurationElement) element).getAttribute("name"); //$NON-NLS-1$
			}
		});
		dialog.setInput(Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID,
				"JsGlobalScopeContainerPage")); //$NON-NLS-1$
		if (dialog.open() == Window.OK && dialog.getResult().length == 1)
			runContainerPage((IConfigurationElement) dialog.getResult()[0], null);
	}

	private void edit() {
		IConfigurationElement page = getEditedPage();
		if (page != null)
			runContainerPage(page, (IIncludePathEntry) viewer.getStructuredSelection().getFirstElement());
	}

	/**
	 * Opens the container page in a wizard; on Finish its entry replaces the edited one, or is appended to the
	 * include path when edited is null.
	 */
	private void runContainerPage(IConfigurationElement pageElement, IIncludePathEntry edited) {
		try {
			final IJsGlobalScopeContainerPage page = (IJsGlobalScopeContainerPage) pageElement
					.createExecutableExtension("class"); //$NON-NLS-1$
			page.setSelection(edited);
			Wizard wizard = new Wizard() {
				@Override
				public boolean performFinish() {
					return page.finish();
				}
			};
			wizard.setWindowTitle(pageElement.getAttribute("name")); //$NON-NLS-1$
			wizard.addPage(page);
			if (new WizardDialog(getShell(), wizard).open() != Window.OK || page.getSelection() == null)
				return;
			IIncludePathEntry[] raw = jsProject.getRawIncludepath();
			IIncludePathEntry[] entries = raw;
			int index = Arrays.asList(raw).indexOf(edited);
			if (index < 0) {
				entries = new IIncludePathEntry[raw.length + 1];
				System.arraycopy(raw, 0, entries, 0, raw.length);
				index = raw.length;
			}
			entries[index] = page.getSelection();
			jsProject.setRawIncludepath(entries, null);
			setErrorMessage(null);
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
		viewer.refresh();
		// the refreshed entries are new objects: the selection may be gone without an event
		editButton.setEnabled(getEditedPage() != null);
	}

	private static IConfigurationElement find(String point, String id) {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID,
				point))
			if (element.getAttribute("id").equals(id)) //$NON-NLS-1$
				return element;
		return null;
	}

	private IJsGlobalScopeContainer getContainer(IIncludePathEntry entry) {
		try {
			return JavaScriptCore.getJsGlobalScopeContainer(entry.getPath(), jsProject);
		} catch (JavaScriptModelException e) {
			return null;
		}
	}

	/** Raw entries at the top; a container's children are its resolved entries. */
	private class EntryContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object input) {
			try {
				return jsProject.getRawIncludepath();
			} catch (JavaScriptModelException e) {
				return new Object[0];
			}
		}

		public Object[] getChildren(Object element) {
			IJsGlobalScopeContainer container = getContainer((IIncludePathEntry) element);
			return container == null ? new Object[0] : container.getIncludepathEntries();
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			return ((IIncludePathEntry) element).getEntryKind() == IIncludePathEntry.CPE_CONTAINER;
		}
	}

	/**
	 * A container by its description and the image of its UI initializer, a file by name and folder, others by
	 * path.
	 */
	private class EntryLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			IIncludePathEntry entry = (IIncludePathEntry) element;
			IPath path = entry.getPath();
			if (entry.getEntryKind() == IIncludePathEntry.CPE_CONTAINER) {
				IJsGlobalScopeContainer container = getContainer(entry);
				return container == null ? path.toString() : container.getDescription();
			}
			if (entry.getEntryKind() == IIncludePathEntry.CPE_LIBRARY)
				return path.lastSegment() + " - " + path.removeLastSegments(1).toOSString(); //$NON-NLS-1$
			return path.toString();
		}

		@Override
		public Image getImage(Object element) {
			IIncludePathEntry entry = (IIncludePathEntry) element;
			if (entry.getEntryKind() == IIncludePathEntry.CPE_CONTAINER) {
				ImageDescriptor image = getUIInitializerImage(entry.getPath());
				if (image != null)
					return images.create(image);
			}
			return PlatformUI.getWorkbench().getSharedImages().getImage(
					entry.getEntryKind() == IIncludePathEntry.CPE_LIBRARY ? ISharedImages.IMG_OBJ_FILE
							: ISharedImages.IMG_OBJ_FOLDER);
		}
	}

	private ImageDescriptor getUIInitializerImage(IPath containerPath) {
		String id = containerPath.segment(0);
		if (!uiInitializers.containsKey(id)) {
			IConfigurationElement element = find("JsGlobalScopeUIInitializer", id); //$NON-NLS-1$
			try {
				uiInitializers.put(id, element == null ? null
						: (IJsGlobalScopeContainerInitializerExtension) element.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				uiInitializers.put(id, null);
			}
		}
		IJsGlobalScopeContainerInitializerExtension uiInitializer = uiInitializers.get(id);
		return uiInitializer == null ? null : uiInitializer.getImage(containerPath, null, jsProject);
	}
}
