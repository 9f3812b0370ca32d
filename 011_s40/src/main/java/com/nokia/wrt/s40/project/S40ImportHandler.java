/*
 * Adds S40 behaviour to the widget import wizard in two phases. addPages comes first: it creates
 * or reuses the wizard's project page, fills in the identifier, display name, version and short
 * name from the source widget, and sets the S40 validator. handleImport then copies the source
 * into the destination, removes the MWL script tag and file from the copied start files, and
 * writes the page's values back into the copy's config.xml. The packageShortName field carries the
 * short name from addPages to the page's createControl, which may run later. Neither public method
 * does anything unless the wizard is an ImportWidgetProjectWizard.
 */
package com.nokia.wrt.s40.project;

import com.nokia.wrt.core.Activator;
import com.nokia.wrt.core.exception.WRTException;
import com.nokia.wrt.core.project.IImportHandler;
import com.nokia.wrt.core.util.ImportFilesUtil;
import com.nokia.wrt.core.widgetmodel.W3CWidgetModel;
import com.nokia.wrt.s40.S40Util;
import com.nokia.wrt.s40.packager.HTMLTagInjectionUtil;
import com.nokia.wrt.wizards.ImportWidgetProjectWizard;
import com.nokia.wrt.wizards.NewProjectPage;
import com.nokia.wrt.wizards.contrib.AbstractNewProjectPageContributor;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * S40 implementation for import handler.
 *
 */
public class S40ImportHandler implements IImportHandler {

	/** The short attribute of the source's &lt;name&gt;, or null; the page starts with it. */
	private String packageShortName;
	
	/**
	 * Add the relevant wizard pages to the Import Wizard.
	 * @param prjName Import project name
	 * @param wizard Import Wizard
	 */
	@Override
	public void addPages(String prjName, Object wizard) {
		if(wizard instanceof ImportWidgetProjectWizard) {
			ImportWidgetProjectWizard importWizard = (ImportWidgetProjectWizard)wizard;
			NewProjectPage newProjectPage = importWizard.getNewProjectPage();
			// A page kept from an earlier call is reused and only renamed, so the contributors
			// already on it are not built again.
			if(newProjectPage == null) {
				newProjectPage = new NewProjectPage( 
									com.nokia.wrt.core.Messages.getString("ImportWidgetProjectWizard.ImportProjectPageTitle"),
									com.nokia.wrt.core.Messages.getString("ImportWidgetProjectWizard.ImportProjectPageDesc"),
									prjName) {
					// setPackageShortName writes into the contributor's short name text field, so
					// this call repeats it once the page's controls have been created.
					@Override
					public void createControl(Composite parent) {
						super.createControl(parent);
						setPackageShortName(this);
					}
				};
				importWizard.addPage(newProjectPage);
				importWizard.setNewProjectPage(newProjectPage);
			} else {
				newProjectPage.setProjectName(prjName);
			}
			
			String widgetPath = importWizard.getImportWidgetPage().getWidgetPathText();
			
			// The source is read from the path typed on the import page, before anything is
			// copied.
			W3CWidgetModel wgtModel = new W3CWidgetModel(new File(widgetPath), true);
			String uniqueId = wgtModel.getWidgetIdentifier();
			String displayName = wgtModel.getWidgetName();
			String version = wgtModel.getWidgetVersion();
		
			
			// A null value leaves that page field as it was, so the page keeps its own default for
			// anything the source lacks.
			if(uniqueId != null) {
				newProjectPage.setIdentifier(uniqueId);
			}

			if (displayName != null) {
				newProjectPage.setDisplayName(displayName);
			}
		
			if (version != null) {
				newProjectPage.setVersion(version);
			}
			// The Short Name starts with the package's own; without one it is proposed from the name.
			packageShortName = (String) wgtModel.getWidgetShortNameDetails()[3];
			// This call covers a page that already has its controls. For a page built above,
			// createControl repeats it later.
			setPackageShortName(newProjectPage);
			// A new validator is set on each call, replacing any validator that the page or a
			// contributor set earlier.
			newProjectPage.setPageValidator(new S40PageValidator());
		}
	}

	/**
	 * Handling actual copying of the widget source files from
	 * source location to the destination location.
	 * @param destDir Destination location
	 * @param widgetPath Source location
	 * @param wizard Import Wizard
	 */
	@Override
	public void handleImport(File destDir, String widgetPath, Object wizard) {
		
		if(wizard instanceof ImportWidgetProjectWizard) {
			ImportWidgetProjectWizard importWizard = (ImportWidgetProjectWizard)wizard;
			
			ImportFilesUtil importUtils = new ImportFilesUtil();
			String widgetDirectory = importUtils.getWidgetDirectory(widgetPath);
			
			importUtils.copyFilesToProject( widgetDirectory, destDir);
			
			// This runs on the copy, so the user's source files keep their MWL script tag and file.
			removeMwlInjection(destDir.getAbsolutePath());
			
			// This must run after the copy and the MWL removal, because it loads and saves the
			// config.xml under destDir.
			validateFiles(destDir, widgetPath,importWizard);
		}
	}
	
	/**
	 * Passes packageShortName to every S40 contributor on the page. A null value makes the
	 * contributor propose a name from the display name instead.
	 */
	private void setPackageShortName(NewProjectPage page) {
		for (AbstractNewProjectPageContributor contributor : page.getPageContributors()) {
			if (contributor instanceof S40NewProjectPageContributor) {
				((S40NewProjectPageContributor) contributor).setShortName(packageShortName);
			}
		}
	}

	/**
	 * Reads the widget model from the copied config.xml and gets the versioned MWL file name from
	 * its runtime version. For each start file it deletes that file from the start file's folder
	 * and removes the matching script tag from the start file.
	 */
	private void removeMwlInjection(String widgetDirectory){
		File widgetDir = new File(widgetDirectory);
		File configXML = new File(widgetDir, "config.xml");
		
		W3CWidgetModel model = new W3CWidgetModel(configXML.getParent(), true);
		List<File> widgetStartFiles = model.getWidgetStartFiles();
		String version = S40Util.getMwlLibVersionforProjectModel(model);
		String mwlFile = HTMLTagInjectionUtil.getVerFormattedMwlFile(version);
		File startFile = model.getWidgetStartFile();
		// The script path for each start file is worked out relative to this main start file, so
		// without it nothing is removed.
		if(startFile == null) {
			return;
		}
		for(File widgetStartFile : widgetStartFiles) {
			File mwljs = new File(widgetStartFile.getParentFile(), mwlFile);
			if(mwljs.exists()) {
				mwljs.delete();
			}
			String scriptSrc = HTMLTagInjectionUtil.getVerFormattedMwlFile(version);
			// The src is recomputed for each start file, so a page in a subfolder is searched for
			// the path as seen from its own location.
			scriptSrc = HTMLTagInjectionUtil.getStartFileRelScriptTag(scriptSrc, startFile, widgetStartFile, widgetDirectory);
			HTMLTagInjectionUtil.removeScriptTagtoHTML(new Path(widgetStartFile.getAbsolutePath()), scriptSrc);
		}
	}

	/**
	 * Check the integrity of the imported widget files
	 * @param destDir Imported widget location
	 * @param widgetPath Source location
	 * @param importWizard Import Wizard
	 */
	private void validateFiles(File destDir, String widgetPath, ImportWidgetProjectWizard importWizard) {
		
		// Page values overwrite the copied config only where they differ, or where the config
		// lacks the value and the page value is not empty.
		W3CWidgetModel widgetModel = new W3CWidgetModel(destDir.getAbsolutePath(), false);
		NewProjectPage widgetNamePage = importWizard.getNewProjectPage();
		// Without a page nothing is changed, but the model is still saved.
		if(widgetNamePage != null){
			String widgetName = widgetNamePage.getWidgetName();
			String widgetIdentifier = widgetNamePage.getWidgetId();
			String widgetVersion = widgetNamePage.getWidgetVersion();
			
			String oldName = widgetModel.getWidgetName();
			if(oldName != null) {
				// An empty page field never replaces a missing name, so the config stays without
				// one.
				if(oldName.compareTo(widgetName) != 0) {
					widgetModel.setWidgetName(widgetName);
				}
			}
			else if (!widgetName.equals(""))
				widgetModel.setWidgetName(widgetName);
		
			String oldId = widgetModel.getWidgetIdentifier();
			if(oldId != null) {
				if(oldId.compareTo(widgetIdentifier) != 0) {
					widgetModel.setWidgetIdentifier(widgetIdentifier);
				}
			}
			else if(!widgetIdentifier.equals(""))
					widgetModel.setWidgetIdentifier(widgetIdentifier);

			String oldVersion = widgetModel.getWidgetVersion();
			if(oldVersion != null) {
				if(oldVersion.compareTo(widgetVersion) != 0) {
					widgetModel.setWidgetVersion(widgetVersion);
				}
			}
			else if(!widgetVersion.equals(""))
				widgetModel.setWidgetVersion(widgetVersion);

			// The S40 Short Name of the page, when it differs or is missing.
			for (AbstractNewProjectPageContributor contributor : widgetNamePage.getPageContributors()) {
				if (contributor instanceof S40NewProjectPageContributor) {
					String shortName = ((S40NewProjectPageContributor) contributor).getShortName();
					// An empty short name, or one equal to the config's current short name, leaves
					// the config untouched.
					if (!shortName.equals("") && !shortName.equals(widgetModel.getWidgetShortNameDetails()[3]))
						widgetModel.setWidgetShortName(shortName);
				}
			}
		}
		// A failed save is logged, then asyncExec shows the error on the UI thread. This works
		// from any calling thread and the import does not wait for the dialog.
		try {
			widgetModel.saveModel();
		} catch (final WRTException e) {
			Activator.log(e);

			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(PlatformUI.getWorkbench()
							.getDisplay().getActiveShell(),
							"Error saving config.xml file", e.getMessage());
				}
			});

		}
	}
}
