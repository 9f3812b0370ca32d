package com.nokia.ide.rcp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.IWorkbenchConstants;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class WorkbenchHelper {
	private static final String DEFAULT_WORKBENCH_STATE_FILENAME = "workbench.xml"; //$NON-NLS-1$
	private static final String PREF_WORKSPACE_MIGRATED = "WORKSPACE_MIGRATED"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$

	private WorkbenchHelper() {

	}

	/**
	 * Opens the given file in a default editor.
	 * 
	 * @param file
	 *            a file to be opened
	 * @param window
	 *            a workbench window context
	 */
	public static void openFile(File file, IWorkbenchWindow window) {
		// Missing paths and directories are silently ignored.
		if (!file.exists() || !file.isFile()) {
			return;
		}
		IFileStore store = EFS.getLocalFileSystem().getStore(new Path(file.getAbsolutePath()));
		try {
			IDE.openEditorOnFileStore(window.getActivePage(), store);
		} catch (PartInitException e) {
			IdeLog.logError(Activator.getDefault(), null, e);
		}
	}

	/**
	 * Method to check if the workspace needs to be upgraded to use JS editors
	 * for javascript cases.
	 */
	public static void checkAndUpgradeWorkspaceforJSDT() {
		// Runs on every call, before the migrated check, because it only sets a default and stores
		// nothing.
		initializeXMLPreferences();
		IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
		boolean workspaceMigrated = prefStore.getBoolean(PREF_WORKSPACE_MIGRATED);
		if (workspaceMigrated) {
			// we have already migrated for this workspace. No need to migrate
			// again
			return;
		}
		// migrate
		XMLMemento rootMemento = getRootMemento();
		// A missing or unreadable state file still sets the flag, so migration is never retried
		// for this workspace.
		if (rootMemento == null) {
			prefStore.setValue(PREF_WORKSPACE_MIGRATED, true);
			return;
		}
		Map<String, String> OldtoNewEditorIDMap = getRefsfromOpenEditors(rootMemento);
		// An empty map means no editor entry was modified, so workbench.xml is left untouched.
		if (OldtoNewEditorIDMap.keySet().size() == 0) {
			// no editor ID had to be replaced. No migration needed
			prefStore.setValue(PREF_WORKSPACE_MIGRATED, true);
			return;
		}
		saveMemento(rootMemento);
		// saveMemento reports failure only by logging, so the flag is set whether or not the write
		// succeeded.
		prefStore.setValue(PREF_WORKSPACE_MIGRATED, true);
	}

	private static void initializeXMLPreferences() {
		IPreferenceStore preferenceStore = new ScopedPreferenceStore(new InstanceScope(), "org.eclipse.wst.xml.core"); //$NON-NLS-1$
		preferenceStore.setDefault("indicateNoGrammar", "Ignore"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void saveMemento(XMLMemento rootMemento) {
		File stateFile = getStateFile();
		if (stateFile == null) {
			return;
		}
		// The writer and stream are closed on every path, before a partly written file is deleted.
		try (FileOutputStream stream = new FileOutputStream(stateFile);
				// Written as UTF-8 to match the encoding used when reading in getRootMemento.
				OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8")) { //$NON-NLS-1$
			rootMemento.save(writer);
		} catch (IOException e) {
			// Deleting the partly written file keeps the workbench from reading truncated XML on
			// the next start.
			stateFile.delete();
			IdeLog.logError(Activator.getDefault(), WorkbenchMessages.Workbench_problemsSavingMsg);
		}

	}

	private static Map<String, String> getRefsfromOpenEditors(IMemento rootMemento) {
		Map<String, String> refMap = new HashMap<String, String>(0);
		// Walks window, then page, then the editors tag, then each editor, following the layout of
		// workbench.xml.
		IMemento[] children = rootMemento.getChildren(IWorkbenchConstants.TAG_WINDOW);
		for (IMemento childMem : children) {
			IMemento[] pageArray = childMem.getChildren(IWorkbenchConstants.TAG_PAGE);
			for (IMemento pageMem : pageArray) {
				IMemento editMem = pageMem.getChild(IWorkbenchConstants.TAG_EDITORS);
				IMemento[] editorsMem = editMem.getChildren(IWorkbenchConstants.TAG_EDITOR);
				for (IMemento editorMem : editorsMem) {
					checkandUpdateEditorMemento(editorMem, refMap);
				}
			}
		}
		return refMap;
	}

	private static void checkandUpdateEditorMemento(IMemento editorMem, Map<String, String> refMap) {
		String memID = editorMem.getString(IWorkbenchConstants.TAG_ID);
		// Only editor IDs starting with "com.aptana" are rewritten; every other editor entry keeps
		// its ID.
		if (memID.startsWith("com.aptana")) { //$NON-NLS-1$
			// See if the referenced ID is already computed
			String newEditorID = refMap.get(memID);
			if (newEditorID != null) {
				editorMem.putString(IWorkbenchConstants.TAG_ID, newEditorID);
				return;
			}
			// the ID reference is not found in the reference map. This is a new
			// ID. Compute ID and give back to the memento.
			String fileName = editorMem.getString(IWorkbenchConstants.TAG_NAME);
			IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(fileName);
			IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.editors"); //$NON-NLS-1$
			IExtension[] extensions = point.getExtensions();
			for (IExtension extension : extensions) {
				for (IConfigurationElement confElement : extension.getConfigurationElements()) {
					for (IConfigurationElement childElement : confElement.getChildren("contentTypeBinding")) { //$NON-NLS-1$
						String contentTypeID = childElement.getAttribute("contentTypeId"); //$NON-NLS-1$
						// The first contentTypeBinding that matches wins, in registry order. If no
						// content type matches the file name, contentType is null, nothing
						// matches, and the default text editor is used.
						if (contentType != null && contentTypeID.equals(contentType.getId())) {
							newEditorID = confElement.getAttribute("id"); //$NON-NLS-1$
							editorMem.putString(IWorkbenchConstants.TAG_ID, newEditorID);
							refMap.put(memID, newEditorID);
							return;
						}
					}
				}
			}
			// Could not find an editor for this content type. Default to
			// generic text editor
			newEditorID = DEFAULT_TEXT_EDITOR_ID;
			editorMem.putString(IWorkbenchConstants.TAG_ID, newEditorID);
			refMap.put(memID, newEditorID);
		}
	}

	/**
	 * Create the xml root from previous workbench
	 */
	private static XMLMemento getRootMemento() {
		XMLMemento memento = null;
		File stateFile = getStateFile();
		if (stateFile == null) {
			return memento;
		}
		try {
			FileInputStream input = new FileInputStream(stateFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8")); //$NON-NLS-1$
			memento = XMLMemento.createReadRoot(reader);
			reader.close();
		} catch (Exception e) {
			// Any failure, including a parse error, is logged and yields null.
			IdeLog.logError(Activator.getDefault(),
					Messages.WorkbenchHelper_FileLoad_Error + e.getLocalizedMessage());
		}
		return memento;
	}

	private static File getStateFile() {
		IPath path = WorkbenchPlugin.getDefault().getDataLocation();
		if (path == null) {
			return null;
		}
		path = path.append(DEFAULT_WORKBENCH_STATE_FILENAME);
		return path.toFile();
	}
}
