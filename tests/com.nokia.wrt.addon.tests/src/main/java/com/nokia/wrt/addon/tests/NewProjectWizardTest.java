/*
 * Exercises the new project wizard with its default S40 template. runWizard fills the project page
 * and calls performFinish. Other tests open a dialog, edit fields, and check the page's error
 * message and canFinish. Controls are found through Ui, either by the label before them or by
 * style bits, taking the first match depth-first. So chooseRuntime, analyticsCheckBox and
 * appKeyCombo rely on the page order of its read-only combo, editable combo and unlabeled check
 * box. authorDefaults stores author preferences once before all tests, and the first test expects
 * them in config.xml.
 */
package com.nokia.wrt.addon.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.s40.S40Util;
import com.nokia.wrt.s40.project.Messages;
import com.nokia.wrt.wizards.NewProjectWizard;
import com.nokia.wrt.wizards.WizardMessages;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** File > New > Web App Project with the shipped Series 40 template. */
class NewProjectWizardTest {

	@BeforeAll
	static void authorDefaults() throws Exception {
		// the author the wizard proposes equals the saved one: no "save author details" question
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.nokia.wrt.s40");
		// flush writes the configuration-scope node out, so the wizard started later reads these
		// values.
		prefs.put("author", "Tester");
		prefs.put("authoremail", "tester@example.com");
		prefs.flush();
	}

	@Test
	void createsTheProjectFromTheTemplateWithShortNameAndRuntime() throws Exception {
		// Runtime 1.0 and no app key, so runWizard skips its analytics branch and iaa_conf.js must
		// be absent.
		IProject project = runWizard("wizApp", "Wiz", "1.0", null);

		String config = Ui.read(project, "config.xml");
		assertTrue(config.contains("<name short=\"Wiz\">wizApp</name>"), config);
		assertTrue(config.contains("nokia://s40.nokia.com/SAWRT/1.0"), config);
		assertTrue(config.contains("<author email=\"tester@example.com\">Tester</author>"), config);
		for (String file : new String[] { "index.html", "style.css", "script.js", "icon.png" }) {
			assertTrue(project.getFile(file).exists(), file);
		}
		assertTrue(project.hasNature("com.nokia.wrt.s40.S40ProjectNature"));
		assertFalse(project.getFile("iaa_conf.js").exists());
		// AddJSDTContainer of the template
		IIncludePathEntry[] path = JavaScriptCore.create(project).getRawIncludepath();
		assertTrue(Arrays.stream(path).anyMatch(e -> e.getPath().toString().equals("org.eclipse.wst.jsdt.launching.baseBrowserLibrary")));
		// the validation brings the runtime library in step with config.xml
		assertTrue(Ui.waitUntil(() -> "1.0".equals(runtimeOf(project))), "runtime " + runtimeOf(project));
		// the default identifier and version pass the check that preview, upload and deploy make
		assertTrue(ProjectTypeRepository.getInstance().getProjecType(project).getValidator().validate(project), config);
	}

	@Test
	void projectPageChecksIdentifierAndVersionWithTheS40Rules() throws Exception {
		NewProjectWizard wizard = newWizard();
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.create();
		try {
			Control page = wizard.getNewProjectPage().getControl();
			Ui.textAfter(page, WizardMessages.NewProjectPage_ProjectName).setText("rulesApp");
			Text identifier = Ui.textAfter(page, WizardMessages.NewProjectPage_Identifier);
			// The identifier defaults to the project name behind an http scheme prefix, and that
			// default already lets the wizard finish.
			assertEquals("http://rulesApp", identifier.getText());
			assertTrue(wizard.canFinish());

			// A space and an exclamation mark make the id malformed, so the page shows the S40
			// validator message and canFinish turns false.
			identifier.setText("bad id!");
			assertEquals(Messages.S40PageValidator_ErrorMalformedId, wizard.getNewProjectPage().getErrorMessage());
			assertFalse(wizard.canFinish());
			identifier.setText("http://example.com/rulesApp");
			// With a valid id again, a non-numeric version x.y brings the core version error
			// instead.
			Ui.textAfter(page, WizardMessages.NewProjectPage_Version).setText("x.y");
			assertEquals(com.nokia.wrt.core.Messages.getString("Util.ErrInvalidVersion"),
					wizard.getNewProjectPage().getErrorMessage());
			assertFalse(wizard.canFinish());
		} finally {
			dialog.close();
		}
	}

	@Test
	void analyticsPutsTheAppKeyAndTheScriptTagsIntoTheProject() throws Exception {
		// Runtime 2.0 with app key Key42 takes the analytics branch of runWizard.
		IProject project = runWizard("iaaApp", "Iaa", "2.0", "Key42");

		assertTrue(Ui.read(project, "iaa_conf.js").contains("\"Key42\""));
		assertTrue(project.getFile("lib/iaa/iaa.js").exists());
		String index = Ui.read(project, "index.html");
		// Both script tags must be present, with the library tag before the config tag; a missing
		// config tag gives -1 and fails conf > lib.
		int lib = index.indexOf("src=\"lib/iaa/iaa.js\"");
		int conf = index.indexOf("src=\"iaa_conf.js\"");
		assertTrue(lib > 0 && conf > lib, index);
		assertTrue(Ui.read(project, "config.xml").contains("name=\"userId\""));
		// The key is also remembered in the plugin's dialog settings, as a comma-separated list
		// under iaa_app_keys.
		String keys = com.nokia.wrt.Activator.getDefault().getDialogSettings().get("iaa_app_keys");
		assertTrue(keys != null && Arrays.asList(keys.split(",")).contains("Key42"), keys);
	}

	@Test
	void analyticsNeedsRuntime2AndAnAlphanumericKey() throws Exception {
		NewProjectWizard wizard = newWizard();
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.create();
		try {
			Control page = wizard.getNewProjectPage().getControl();
			Ui.textAfter(page, WizardMessages.NewProjectPage_ProjectName).setText("gatedApp");
			Button analytics = analyticsCheckBox(page);

			// Runtime 1.0 disables the analytics check box and clears it; runtime 2.0 enables it
			// again.
			chooseRuntime(page, "1.0");
			assertFalse(analytics.isEnabled());
			assertFalse(analytics.getSelection());
			chooseRuntime(page, "2.0");
			assertTrue(analytics.isEnabled());

			// setSelection sends no event by itself, so Ui.select fires Selection and lets the
			// page react as it would to a click.
			analytics.setSelection(true);
			Ui.select(analytics);
			Combo key = appKeyCombo(page);
			// ab-1 breaks the alphanumeric rule, an empty key breaks the non-empty rule, and ab1
			// clears the error and allows finishing.
			key.setText("ab-1");
			assertEquals("Analytics App Key can only be alphanumeric", wizard.getNewProjectPage().getErrorMessage());
			key.setText("");
			assertEquals("Analytics App Key cannot be empty", wizard.getNewProjectPage().getErrorMessage());
			key.setText("ab1");
			assertNull(wizard.getNewProjectPage().getErrorMessage());
			assertTrue(wizard.canFinish());
		} finally {
			dialog.close();
		}
	}

	/**
	 * Deletes any earlier project with that name, then fills in the name, short name and runtime.
	 * If a key is given, it switches on analytics with that key. It then finishes the wizard. The
	 * dialog is created so the pages have controls, and finally closes it even when an assertion
	 * fails.
	 */
	private static IProject runWizard(String name, String shortName, String runtime, String appKey) throws Exception {
		Ui.delete(name);
		NewProjectWizard wizard = newWizard();
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.create();
		try {
			// The template page must preselect the basic S40 template, because the checks on files
			// and natures depend on it.
			assertEquals("com.nokia.wrt.s40.template.basic", wizard.getTemplatePage().getSelectedTemplate().getId());
			Control page = wizard.getNewProjectPage().getControl();
			Ui.textAfter(page, WizardMessages.NewProjectPage_ProjectName).setText(name);
			Ui.textAfter(page, "Short Name:").setText(shortName);
			chooseRuntime(page, runtime);
			if (appKey != null) {
				Button analytics = analyticsCheckBox(page);
				analytics.setSelection(true);
				Ui.select(analytics);
				appKeyCombo(page).setText(appKey);
			}
			assertNull(wizard.getNewProjectPage().getErrorMessage());
			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		assertTrue(project.exists());
		return project;
	}

	/**
	 * Creates the wizard from the new-wizard registry by its ID and initialises it with an empty
	 * selection, so only the page fields decide the project.
	 */
	private static NewProjectWizard newWizard() throws CoreException {
		NewProjectWizard wizard = (NewProjectWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard(NewProjectWizard.ID).createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		return wizard;
	}

	/** The (hidden) runtime combo of the Series 40 section. */
	private static void chooseRuntime(Control page, String version) {
		// The first read-only combo found depth-first is taken as the runtime combo. An item
		// matches when it is the fixed runtime prefix followed by the version; for example, 2.0
		// picks the item ending in - 2.0.
		Combo combo = Ui.find(page, Combo.class, c -> (c.getStyle() & SWT.READ_ONLY) != 0).get(0);
		int index = Arrays.asList(combo.getItems()).indexOf("Series 40 web apps runtime - " + version);
		assertTrue(index >= 0, Arrays.toString(combo.getItems()));
		// select changes the combo without an event, so Ui.select follows to run the page's
		// listeners.
		combo.select(index);
		Ui.select(combo);
	}

	private static Button analyticsCheckBox(Control page) {
		// The analytics check box is recognised as the first CHECK-style button with empty text.
		return Ui.find(page, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0 && b.getText().isEmpty()).get(0);
	}

	private static Combo appKeyCombo(Control page) {
		// The app key combo is the first combo that is not read-only, which keeps it apart from
		// the runtime combo.
		return Ui.find(page, Combo.class, c -> (c.getStyle() & SWT.READ_ONLY) == 0).get(0);
	}

	/**
	 * Turns a CoreException into its text, so waitUntil keeps polling and the failure message
	 * shows the cause.
	 */
	private static String runtimeOf(IProject project) {
		try {
			return S40Util.getCurrentRuntimeVersionforProject(project);
		} catch (CoreException e) {
			return e.toString();
		}
	}
}
