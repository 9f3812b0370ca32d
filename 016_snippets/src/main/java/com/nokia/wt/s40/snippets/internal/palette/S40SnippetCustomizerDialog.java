/*
 * Adapts the snippet palette customizer dialog so that import and export use zip archives. Each
 * archive holds a snippets.xml model plus each item's resource files under a folder named by the
 * item id. createOutlineActions drops the inherited actions labelled as import and export and
 * appends the inner ImportAction and ExportAction. Export merges the selected drawer into any
 * snippets.xml already in the chosen zip, rewrites the zip from a temporary folder, then deletes
 * that folder. Import adds or replaces categories in the shared S40SnippetManager palette root,
 * copies resources into each item's config location, and selects the last imported category in the
 * tree viewer captured by createOutlineTreeViewer.
 */
package com.nokia.wt.s40.snippets.internal.palette;

import com.nokia.sdt.utils.FileUtils;
import com.nokia.wrt.s40.Activator;
import com.nokia.wt.s40.snippets.core.ISnippetResource;
import com.nokia.wt.s40.snippets.internal.model.S40SnippetManager;
import com.nokia.wt.s40.snippets.internal.util.S40SnippetInsertionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteCustomizer;
import org.eclipse.gef.ui.palette.customize.PaletteCustomizationAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.snippets.core.ISnippetCategory;
import org.eclipse.wst.common.snippets.core.ISnippetItem;
import org.eclipse.wst.common.snippets.internal.SnippetDefinitions;
import org.eclipse.wst.common.snippets.internal.SnippetsMessages;
import org.eclipse.wst.common.snippets.internal.SnippetsPluginImageHelper;
import org.eclipse.wst.common.snippets.internal.palette.SnippetCustomizerDialog;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteDrawer;
import org.eclipse.wst.common.snippets.internal.ui.SnippetsCustomizer;

public class S40SnippetCustomizerDialog extends SnippetCustomizerDialog {
	/**
	 * Set by createOutlineTreeViewer and dereferenced by ImportAction.loadMetadata, so the outline
	 * must be built before any import runs.
	 */
	private TreeViewer fTreeviewer = null;

	/**
	 * Two static instances compared by identity act as a small enumeration of export formats;
	 * exportStrategy returns one of them.
	 */
	private static class EXPORT_IMPORT_STRATEGY {
		static EXPORT_IMPORT_STRATEGY ARCHIVE = new EXPORT_IMPORT_STRATEGY();
		static EXPORT_IMPORT_STRATEGY XML = new EXPORT_IMPORT_STRATEGY();
	}

	public S40SnippetCustomizerDialog(Shell parentShell,
			PaletteCustomizer customizer, PaletteRoot root) {
		super(parentShell, customizer, root);
	}

	protected TreeViewer createOutlineTreeViewer(
			Composite composite) {
		// Keeps the viewer so the import action can select and reveal the category it just added.
		fTreeviewer = super.createOutlineTreeViewer(composite);
		return fTreeviewer;
	}

	/**
	 * Inherited actions are matched by display text. Any Action whose text equals
	 * SnippetCustomizerDialog_0 or _1 is dropped, and these are the same labels ImportAction and
	 * ExportAction give themselves. Entries that are not Action instances are dropped as well. The
	 * replacements are appended last, import before export.
	 */
	protected java.util.List createOutlineActions() {
		List actions = super.createOutlineActions();
		List<Action> filteredActions = new ArrayList<Action>();
		for (Object action : actions) {
			if (action instanceof Action) {
				Action wdeAction = (Action) action;
				if (!SnippetsMessages.SnippetCustomizerDialog_0
						.equals(wdeAction.getText())
						&& !SnippetsMessages.SnippetCustomizerDialog_1
								.equals(wdeAction.getText())) {
					filteredActions.add(wdeAction);
				}
			}
		}

		filteredActions.add(new ImportAction());
		filteredActions.add(new ExportAction());
		return filteredActions;
	}

	/**
	 * Writes every entry under path and creates missing parent folders. Example: path /tmp/a with
	 * entry b/c.txt gives /tmp/a/b/c.txt. An entry whose canonical path does not start with the
	 * canonical folder plus a separator is skipped, so a name such as ../x writes nothing.
	 */
	void unzipContent(ZipFile zipFile, String path)
			throws FileNotFoundException, IOException {
		for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			File file = new File(path + File.separator + entry.getName());
			// Skip entries that would resolve outside the extraction folder
			if (!file.getCanonicalPath().startsWith(
					new File(path).getCanonicalPath() + File.separator))
				continue;
			if (entry.isDirectory()) {
				// Assume directories are stored parents first then children.
				file.mkdir();
				continue;
			} else if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			// copyInputStream closes both streams, so each output file is released before the next
			// entry is opened.
			copyInputStream(zipFile.getInputStream(entry),
					new BufferedOutputStream(new FileOutputStream(file)));
		}
		// The zip is closed here, so callers must not read from it after this returns.
		zipFile.close();
	}
	/**
	 * Removes the on-disk config folder of the selected item or drawer before the superclass
	 * removes the entry from the palette. Any other entry type goes only to the superclass.
	 */
	protected void handleDelete() {

		PaletteEntry selectedEntry = getSelectedPaletteEntry();
		if (selectedEntry instanceof S40SnippetPaletteItem) {
			S40SnippetPaletteItem snippetItem = (S40SnippetPaletteItem) selectedEntry;
			File snippetDirectory = new File(
					S40SnippetInsertionUtil.getSnippetItemConfigLocation(snippetItem));
			FileUtils.delTree(snippetDirectory, true);
		} else if (selectedEntry instanceof SnippetPaletteDrawer) {
			SnippetPaletteDrawer entry = (SnippetPaletteDrawer) selectedEntry;
			File snippetDirectory = new File(
					S40SnippetInsertionUtil.getSnippetCategoryConfigLocation(entry));
			FileUtils.delTree(snippetDirectory, true);
		}

		super.handleDelete();
	}
	/**
	 * Copies in 2048-byte chunks until read returns -1, then closes both streams, so the caller
	 * gives up ownership of each. A read of 0 bytes just loops again.
	 */
	static final void copyInputStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[2048];
		int len;

		while ((len = in.read(buffer)) >= 0)
			out.write(buffer, 0, len);

		in.close();
		out.close();
	}

	private class ExportAction extends PaletteCustomizationAction {

		public ExportAction() {
			// Starts disabled; update enables it once the customizer accepts the current selection
			// for export.
			setEnabled(false);
			setText(SnippetsMessages.SnippetCustomizerDialog_1);
			setImageDescriptor(SnippetsPluginImageHelper.getInstance()
					.getImageDescriptor("icons/full/elcl16/export.gif")); //$NON-NLS-1$
			setDisabledImageDescriptor(SnippetsPluginImageHelper.getInstance()
					.getImageDescriptor("icons/full/dlcl16/export.gif")); //$NON-NLS-1$
			setHoverImageDescriptor(SnippetsPluginImageHelper.getInstance()
					.getImageDescriptor("icons/full/clcl16/export.gif")); //$NON-NLS-1$
			PlatformUI.getWorkbench().getHelpSystem().setHelp(this,
					"org.eclipse.wst.common.snippets.snip0020"); //$NON-NLS-1$
		}

		/**
		 * Requires the selected entry to be a PaletteDrawer, because it is cast without a check.
		 */
		protected void handleExport() {
			PaletteDrawer exportCategory = (PaletteDrawer) getSelectedPaletteEntry();
			exportSnippetArchive(exportCategory);
			updateActions();
		}

		/**
		 * Returns ARCHIVE as soon as any child has an existing storage folder in
		 * S40SnippetManager, and XML otherwise. An empty drawer therefore yields XML. Every child
		 * is cast to ISnippetItem.
		 */
		private EXPORT_IMPORT_STRATEGY exportStrategy(
				PaletteDrawer exportCategory) {
			List children = exportCategory.getChildren();
			for (int i = 0; i < children.size(); i++) {
				ISnippetItem snippetItem = (ISnippetItem) children.get(i);
				File folder = new File(S40SnippetManager.getInstance()
						.getStorageLocation(snippetItem.getId()).toOSString());
				if (folder.exists())
					return EXPORT_IMPORT_STRATEGY.ARCHIVE;
			}
			return EXPORT_IMPORT_STRATEGY.XML;
		}

		/**
		 * Writes the whole stream as one entry using a 1024-byte buffer, then closes the entry and
		 * the input but not the zip stream, so more entries can follow.
		 */
		private void addEntry(InputStream in, ZipOutputStream out,
				String entryName) throws IOException {
			byte[] buf = new byte[1024];
			out.putNextEntry(new ZipEntry(entryName));
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.closeEntry();
			in.close();
		}

		/**
		 * If the target zip already exists, its content is extracted to a temp folder. Its
		 * snippets.xml is then loaded, and the exported category is merged into it. The target is
		 * then rewritten from scratch. Resources are read from each item's config location, or from
		 * the extracted copy for items that exist only in the old archive.
		 */
		private void exportSnippetArchive(PaletteDrawer exportCategory) {
			// A cancelled dialog returns null; that and a blank path both end export before
			// anything on disk is touched.
			String targetZipPath = openFileDialog("*.zip");
			if (targetZipPath == null || targetZipPath.trim().length() == 0)
				return;

			File targetZipFile = new File(targetZipPath);

			// The temporary folder has a fixed name under the configuration directory and is
			// deleted in the finally block below.
			String tempLoc = FileUtils.getConfigurationDirectory()
					.getAbsolutePath()
					+ File.separator + "tempSnippets";
			File tempLocDir = new File(tempLoc);
			tempLocDir.mkdirs();
			// Extracting the old archive first keeps its snippets.xml and its resources, stored at
			// tempLoc/<itemId>/, available for the merge. Extraction errors are only logged, and
			// export continues with whatever was extracted.
			if (targetZipFile.exists()) {
				try {
					ZipFile zipFile = new ZipFile(targetZipFile);
					unzipContent(zipFile, tempLoc);
				} catch (ZipException e) {
					Activator.log(e);
				} catch (IOException e) {
					Activator.log(e);
				}
			}
			String tempXMLPath = tempLoc + File.separator + "snippets.xml";

			// Update/Add the xml into the temp zip content folder
			OutputStream outputStream = null;
			ZipOutputStream zos = null;
			FileInputStream fis = null;
			try {
				// The merged model is written to the temporary snippets.xml, and that same file is
				// then read back as the first zip entry.
				SnippetDefinitions definitions = getCategory(exportCategory,
						tempXMLPath);
				outputStream = new FileOutputStream(tempXMLPath);
				new S40UserModelDumper().write(definitions, outputStream);
				// Opening the target for writing truncates it, which is why its old content had to
				// be extracted beforehand.
				zos = new ZipOutputStream(new FileOutputStream(targetZipPath));
				fis = new FileInputStream(tempXMLPath);
				addEntry(fis, zos, "snippets.xml");

				// Walks every category in the merged model, not only the exported one, so
				// categories already in the old archive keep their resources.
				List categoryObjects = definitions.getCategories();
				for (Object categoryObject : categoryObjects) {
					if (categoryObject instanceof SnippetPaletteDrawer) {
						SnippetPaletteDrawer category = (SnippetPaletteDrawer) categoryObject;
						List<Object> objects = category.getChildren();
						for (Object object : objects) {
							if (object instanceof S40SnippetPaletteItem) {
								S40SnippetPaletteItem item = (S40SnippetPaletteItem) object;
								ISnippetResource[] resources = item.getResources();
								for (ISnippetResource resource : resources) {
									// Looks up each resource in the item's config location first,
									// then in the extracted copy; if it is in neither, it is left
									// out. Entry names always use "/", which matches what
									// saveResToConfigLocation looks up on import.
									String resPath = S40SnippetInsertionUtil
											.getSnippetItemConfigLocation(item) + File.separator + resource.getResName();
									if (!new File(resPath).exists())
										resPath = tempLoc + File.separator + item.getId() + File.separator + resource.getResName();
									if (!new File(resPath).exists())
										continue;
									FileInputStream resIS = new FileInputStream(resPath);
									addEntry(resIS, zos, item.getId() + "/"
											+ resource.getResName());
									resIS.close();
								}
							}
						}
					}
				}
			} catch (FileNotFoundException e) {
				Activator.log(e);
			} catch (IOException e) {
				Activator.log(e);
			} finally {
				if (outputStream != null)
					try {
						outputStream.close();
					} catch (IOException e) {
						Activator.log(e);
					}
				if (zos != null)
					try {
						zos.close();
					} catch (IOException e) {
						Activator.log(e);
					}
				if (fis != null)
					try {
						fis.close();
					} catch (IOException e) {
						Activator.log(e);
					}
				// Removes the extracted copy whether or not the export succeeded.
				FileUtils.delTree(tempLocDir, true);
			}
		}

		/**
		 * Recursively adds every file below folder with an entry name relative to root. Example:
		 * root /t and file /t/a/b.png give a/b.png. folder must be an existing directory, since a
		 * null result from listFiles is not handled.
		 */
		private void addToZip(File root, File folder,
				ZipOutputStream outputStream) throws IOException {
			File[] listedFiles = folder.listFiles();

			for (int i = 0; i < listedFiles.length; i++) {
				if (!listedFiles[i].isDirectory()) {
					ZipEntry ze = new ZipEntry(listedFiles[i].getAbsolutePath()
							.substring(root.getAbsolutePath().length() + 1));
					outputStream.putNextEntry(ze);
					BufferedInputStream bis = new BufferedInputStream(
							new FileInputStream(listedFiles[i]), 1024);
					byte data[] = new byte[1024];
					int count;
					while ((count = bis.read(data, 0, 1024)) != -1) {
						outputStream.write(data, 0, count);
					}
					bis.close();
				} else {
					addToZip(root, listedFiles[i], outputStream);
				}
			}
		}

		/**
		 * Loads the model from fileName and adds the drawer if no category has its id. If one
		 * exists, the user is asked to confirm. On OK the old category is replaced. On cancel the
		 * old one is kept and export still writes the unchanged model.
		 */
		private SnippetDefinitions getCategory(
				PaletteDrawer exportCategory, String fileName) {
			SnippetDefinitions definitions = S40ModelFactoryForUser.getInstance()
					.load(fileName);
			ISnippetCategory existingCategory = definitions
					.getCategory(exportCategory.getId());
			if (existingCategory == null) {
				definitions.getCategories().add(exportCategory);
			} else {
				String title = SnippetsMessages.SnippetCustomizerDialog_2;
				String message = NLS.bind(
						SnippetsMessages.SnippetCustomizerDialog_4,
						new String[] { existingCategory.getLabel() });
				boolean answer = MessageDialog.openConfirm(getShell(), title,
						message);
				if (answer) {
					definitions.getCategories().remove(existingCategory);
					definitions.getCategories().add(exportCategory);
				}
			}
			return definitions;
		}

		/**
		 * extension must start with a single character such as "*": substring(1) turns "*.zip"
		 * into the suggested name snippets.zip.
		 */
		private String openFileDialog(String extension) {
			FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
			fileDialog.setText(SnippetsMessages.Export_Snippets);
			fileDialog.setFileName("snippets" + extension.substring(1)); //$NON-NLS-1$
			String[] filterExtensions = new String[1];
			filterExtensions[0] = extension;
			fileDialog.setFilterExtensions(filterExtensions);
			return fileDialog.open();
		}

		public void run() {
			handleExport();
		}

		/**
		 * Enabled only when something is selected and the customizer is a SnippetsCustomizer that
		 * reports it can export that entry.
		 */
		public void update() {
			boolean enabled = false;
			PaletteEntry entry = getSelectedPaletteEntry();
			if (entry != null && getCustomizer() instanceof SnippetsCustomizer)
				enabled = ((SnippetsCustomizer) getCustomizer())
						.canExport(entry);
			setEnabled(enabled);
		}
	}

	/**
	 * Handles adding the Import functionality to the Snippet PaletteCustomizer
	 * dialog.
	 */
	private class ImportAction extends PaletteCustomizationAction {
		public ImportAction() {
			// Starts disabled; update enables it once the customizer accepts the current selection
			// for import.
			setEnabled(false);
			setText(SnippetsMessages.SnippetCustomizerDialog_0);
			setImageDescriptor(SnippetsPluginImageHelper.getInstance()
					.getImageDescriptor("icons/full/elcl16/import.gif")); //$NON-NLS-1$
			setDisabledImageDescriptor(SnippetsPluginImageHelper.getInstance()
					.getImageDescriptor("icons/full/dlcl16/import.gif")); //$NON-NLS-1$
			setHoverImageDescriptor(SnippetsPluginImageHelper.getInstance()
					.getImageDescriptor("icons/full/clcl16/import.gif")); //$NON-NLS-1$
			PlatformUI.getWorkbench().getHelpSystem().setHelp(this,
					"org.eclipse.wst.common.snippets.snip0010"); //$NON-NLS-1$
		}

		/**
		 * Returns silently if the dialog is cancelled or the name does not end in .zip, ignoring
		 * case. An archive without snippets.xml shows an error dialog. Errors here are printed to
		 * standard error rather than logged through Activator.
		 */
		protected void handleImport() {
			FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
			fileDialog.setText(SnippetsMessages.Import_Snippets);
			fileDialog.setFileName("snippets.zip"); //$NON-NLS-1$
			String[] filterExtensions = new String[1];
			filterExtensions[0] = "*.zip";
			fileDialog.setFilterExtensions(filterExtensions);
			String filename = fileDialog.open();
			if (filename == null || filename.trim().length() == 0)
				return;
			try {
				if (!filename.toLowerCase().endsWith(".zip"))
					return;
				ZipFile zip = new ZipFile(new File(filename));
				ZipEntry entry = zip.getEntry("snippets.xml");

				if (null != entry) {
					loadMetadata(zip, zip.getInputStream(entry));
				} else {
					MessageDialog
							.openError(
									PlatformUI.getWorkbench().getDisplay()
											.getActiveShell(),
									SnippetsMessages.Import_Snippets,
									"snippets.xml is not found in the archive file.");
				}
				// closing the archive also closes the snippets.xml stream
				zip.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		/**
		 * For each imported category, looks for a current category with the same id, ignoring
		 * case. On a match it asks for confirmation. OK swaps the category in the palette root and
		 * copies its resources, while cancel leaves the current one untouched. Unmatched
		 * categories are added directly. A null stream does nothing.
		 */
		private void loadMetadata(ZipFile zipFile,InputStream fileInputStream) {
			if (fileInputStream != null) {
				SnippetDefinitions definitions = S40ModelFactoryForUser
						.getInstance().load(fileInputStream);
				List importCategories = definitions
						.getCategories();
				List currentCategories = S40SnippetManager.getInstance()
						.getDefinitions().getCategories();
				PaletteEntry lastImportEntry = null;
				for (int i = 0; i < importCategories.size(); i++) {
					boolean found = false;
					for (int j = 0; j < currentCategories.size(); j++) {
						if (((PaletteEntry) currentCategories.get(j))
								.getId()
								.compareToIgnoreCase(
										((PaletteEntry) importCategories.get(i))
												.getId()) == 0) {
							String title = SnippetsMessages.SnippetCustomizerDialog_2;
							String message = NLS
									.bind(SnippetsMessages.SnippetCustomizerDialog_3,
											new String[] { ((PaletteEntry) currentCategories
													.get(j)).getLabel() });
							boolean answer = MessageDialog.openConfirm(
									getShell(), title, message);
							if (answer) {
								S40SnippetManager.getInstance()
										.getPaletteRoot().remove(
												(PaletteEntry) currentCategories
														.get(j));
								PaletteEntry category = (PaletteEntry) importCategories.get(i);
								S40SnippetManager.getInstance()
										.getPaletteRoot().add(category);
								if (category instanceof SnippetPaletteDrawer){
									SnippetPaletteDrawer snippetDrawer = (SnippetPaletteDrawer) category;
									saveResToConfigLocation(zipFile, snippetDrawer);
								}
								lastImportEntry = category;
							}
							found = true;
							// Only the first current category with a matching id is considered.
							break;
						}
					}
					if (!found) {
						PaletteEntry category = (PaletteEntry) importCategories
								.get(i);
						S40SnippetManager.getInstance()
								.getPaletteRoot().add(category);
						if (category instanceof SnippetPaletteDrawer){
							SnippetPaletteDrawer snippetDrawer = (SnippetPaletteDrawer) category;
							saveResToConfigLocation(zipFile, snippetDrawer);
						}
						lastImportEntry = (PaletteEntry) importCategories
								.get(i);
					}
				}
				// Selects and reveals the last category actually added; if every replacement was
				// declined, nothing is selected.
				if (lastImportEntry != null)
					fTreeviewer.setSelection(new StructuredSelection(
							lastImportEntry), true);
				updateActions();
			}
		}

		/**
		 * For each resource of each S40SnippetPaletteItem in the drawer, reads the entry
		 * <itemId>/<resName>, the layout export writes, and copies it into the item's config
		 * folder. The folder is created even if the entry turns out to be missing. A failure on
		 * one resource is printed and the loop continues with the next.
		 */
		private void saveResToConfigLocation(ZipFile zipFile, SnippetPaletteDrawer snippetCategory) {
			List objects = snippetCategory.getChildren();
			for (Object object : objects) {
				if (object instanceof S40SnippetPaletteItem) {
					S40SnippetPaletteItem item = (S40SnippetPaletteItem) object;
					ISnippetResource[] resources = item.getResources();
					for (ISnippetResource resource : resources) {
						File configLocationDir= new File(S40SnippetInsertionUtil.getSnippetItemConfigLocation(item));
						configLocationDir.mkdirs();
						String zipPath =  item.getId() + "/"
								+ resource.getResName();
						ZipEntry zipEntry = zipFile.getEntry(zipPath);
						// A resource listed in snippets.xml may be missing from the archive.
						if (zipEntry == null)
							continue;
						File resFile = new File(configLocationDir.getAbsolutePath()+File.separator+resource.getResName());
						InputStream is = null;
						try {					
							// Skip resources that would resolve outside the item's config folder
							if (!resFile.getCanonicalPath().startsWith(
									configLocationDir.getCanonicalPath() + File.separator))
								continue;
							is = zipFile.getInputStream(zipEntry);
							FileUtils.copyFile(is, resFile);
						} catch (IOException e) {
							e.printStackTrace();
						}finally{
							if (is != null)
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
					}
				}
			}
		}

		public void run() {
			handleImport();
		}

		public void update() {
			// Mirrors the export action's update, but asks the customizer whether the entry can
			// accept an import.
			boolean enabled = false;
			PaletteEntry entry = getSelectedPaletteEntry();
			if (entry != null && getCustomizer() instanceof SnippetsCustomizer)
				enabled = ((SnippetsCustomizer) getCustomizer())
						.canImport(entry);
			setEnabled(enabled);
		}
	}

}
