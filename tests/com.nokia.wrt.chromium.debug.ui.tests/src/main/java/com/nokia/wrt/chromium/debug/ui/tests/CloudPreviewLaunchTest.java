/*
 * Runs the web app launch shortcut twice on one project against servers that Fixture starts once
 * for the class. It checks the simulator's log lines and the server request count. The shortcut is
 * looked up in the extension registry by id, and its contextualLaunch enablement is evaluated for
 * the project first. Each launch then runs through Fixture.runAndWaitForJob under the preview
 * job's name. The second launch must reuse the single launch configuration and the stored URLs,
 * with no new requests.
 */
package com.nokia.wrt.chromium.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.chromium.debug.core.LaunchUtils;
import com.nokia.wrt.core.deploy.UploadConstants;
import com.nokia.wrt.preview.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Run As > Web App on a project: uploads it and opens it from the servers in the simulator. */
class CloudPreviewLaunchTest {

	private static final String SHORTCUT = "com.nokia.wrt.chromium.debug.ui.WRTLaunchShortcut";

	@BeforeAll
	static void servers() throws Exception {
		Fixture.startServers();
	}

	@Test
	void runAsUploadsAndPreviewsTheCloudUrlsInTheSimulator() throws Exception {
		IProject project = Fixture.project("cloudRun", "dev@example.com");
		IConfigurationElement shortcut = shortcut();
		// Both the default variable and the selection hold a one-item list with the project, so
		// the enablement expression can test either one.
		EvaluationContext context = new EvaluationContext(null, List.of(project));
		context.addVariable("selection", List.of(project));
		assertEquals(EvaluationResult.TRUE, ExpressionConverter.getDefault()
				.perform(shortcut.getChildren("contextualLaunch")[0].getChildren("enablement")[0]).evaluate(context));

		runAs(shortcut, project);

		List<ILaunchConfiguration> configs = configurations(project);
		assertEquals(1, configs.size());
		// The base URL the upload stored on the project; the simulator must fetch config.xml from
		// it exactly once.
		String base = project.getPersistentProperty(UploadConstants.BASE_URL_PROPERTY);
		// The preview URL the simulator must fetch, built from the fixture host and the stored
		// app's file name.
		String vision = "http://" + Fixture.host + "/vision/preview?app=" + Fixture.storedApp(project).getFileName();
		assertTrue(Fixture.waitFor(() -> Fixture.simulatorLines("fetched " + vision).size() == 1, 60000),
				Fixture.simulatorLines(Fixture.host).toString());
		assertEquals(1, Fixture.simulatorLines("fetched " + base + "config.xml").size());

		// nothing changed: the same configuration previews the stored URLs again, without an upload
		int requests = Fixture.requests().size();
		runAs(shortcut, project);
		assertTrue(Fixture.waitFor(() -> Fixture.simulatorLines("fetched " + vision).size() == 2, 60000),
				Fixture.simulatorLines(Fixture.host).toString());
		assertEquals(requests, Fixture.requests().size());
		assertEquals(configs, configurations(project));
	}

	private static void runAs(IConfigurationElement shortcut, IProject project) throws Exception {
		// A new shortcut instance is created for each run from the element's class attribute.
		ILaunchShortcut launcher = (ILaunchShortcut) shortcut.createExecutableExtension("class");
		Fixture.runAndWaitForJob(Messages.PreviewSimulatorActionDelegate_JobName,
				() -> launcher.launch(new StructuredSelection(project), ILaunchManager.RUN_MODE), 120000);
	}

	private static IConfigurationElement shortcut() {
		// Scans every launchShortcuts contribution for the id and throws AssertionError if none
		// has it.
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.debug.ui.launchShortcuts")) {
			if (SHORTCUT.equals(element.getAttribute("id"))) {
				return element;
			}
		}
		throw new AssertionError("no launch shortcut " + SHORTCUT);
	}

	private static List<ILaunchConfiguration> configurations(IProject project) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		List<ILaunchConfiguration> configs = new ArrayList<ILaunchConfiguration>();
		// Keeps only configurations of this launch type whose project resolves to this project, so
		// configurations made for other projects are left out.
		for (ILaunchConfiguration config : manager.getLaunchConfigurations(
				manager.getLaunchConfigurationType(LaunchUtils.LAUNCH_CONFIG_ID))) {
			if (project.equals(LaunchUtils.getProject(config))) {
				configs.add(config);
			}
		}
		return configs;
	}
}
