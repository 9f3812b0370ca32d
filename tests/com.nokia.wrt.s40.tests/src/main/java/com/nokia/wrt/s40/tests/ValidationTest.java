/*
 * Checks that the S40 widget validator turns faults in a project's config.xml into problem
 * markers. The first test relies on the workspace auto-build: it writes config.xml, waits in
 * waitForBuilds until no auto or manual build job is left, then reads the error markers through
 * errors. The second test calls S40WidgetValidator.validate(project, false) directly for each
 * broken config. It expects false and the matching message among the error markers.
 */
package com.nokia.wrt.s40.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.validator.W3CWidgetValidator;
import com.nokia.wrt.s40.S40Messages;
import com.nokia.wrt.s40.S40Util;
import com.nokia.wrt.s40.validator.Messages;
import com.nokia.wrt.s40.validator.S40WidgetValidator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;

class ValidationTest {

	@Test
	void savingConfigXmlUpdatesItsProblemsOnAutoBuild() throws Exception {
		// The first test only works with auto-building on, since nothing else would rebuild the
		// project after each write.
		assertTrue(ResourcesPlugin.getWorkspace().isAutoBuilding());
		IProject project = S40TestProjects.create("s40Markers");
		waitForBuilds();
		assertEquals("[]", errors(project).toString());

		String noName = S40TestProjects.config("s40Markers", "version=\"1.0\"", "")
				.replaceFirst("<name [^<]*</name>", "");
		S40TestProjects.write(project.getFile("config.xml"), noName);
		waitForBuilds();
		assertTrue(errors(project).contains(Messages.S40WidgetValidator_MissingName), errors(project).toString());
		// The project type's own validator must reject the nameless config as well as the build.
		assertFalse(S40TestProjects.type().getValidator().validate(project));

		// Writing the valid config back must clear the error marker again.
		S40TestProjects.write(project.getFile("config.xml"), S40TestProjects.config("s40Markers", "version=\"1.0\"", ""));
		waitForBuilds();
		assertEquals("[]", errors(project).toString());
	}

	/** Lets the workspace's auto-build and the validation jobs it starts run to their end. */
	private static void waitForBuilds() throws InterruptedException {
		// The assertion fails unless S40TestProjects.waitFor sees both build job families empty
		// within the 60000 it is given.
		assertTrue(S40TestProjects.waitFor(() -> Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length == 0
				&& Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD).length == 0, 60000));
	}

	@Test
	void configRulesGiveTheirMarkers() throws Exception {
		IProject project = S40TestProjects.create("s40Rules");
		S40WidgetValidator validator = new S40WidgetValidator();
		String valid = S40TestProjects.config("s40Rules", "version=\"1.0\"", "");
		// Both a missing feature tag and an unknown runtime version (9.9 below) must give this
		// text, with S40Util.getRuntimeVersions rendered by Arrays.toString.
		String missingFeature = MessageFormat.format(Messages.S40WidgetValidator_MissingFeatureTag,
				Arrays.toString(S40Util.getRuntimeVersions()));
		// Each pair is a broken config.xml text and the message expected among the error markers.
		// If the attribute text from S40TestProjects.config changes, a replace can silently do
		// nothing; the config then stays valid and the case fails.
		String[][] cases = {
				{ valid.replace("<feature name=\"nokia://s40.nokia.com/SAWRT/1.0\" required=\"true\"/>", ""), missingFeature },
				{ valid.replace("SAWRT/1.0", "SAWRT/9.9"), missingFeature },
				{ S40TestProjects.config("s40Rules", "version=\"\"", ""), Messages.S40WidgetValidator_EmptyVersion },
				{ valid.replace("short=\"s40Rules\"", "short=\" s40Rules\""), S40Messages.InavliShortNameStartwithSpace },
				{ valid.replace("short=\"s40Rules\"", "short=\"" + "x".repeat(51) + "\""), S40Messages.InvalidShortNameLength },
				{ valid.replace(" email=\"dev@example.com\"", ""), Messages.S40WidgetValidator_MissingEmail },
				{ valid.replace("<name short=\"s40Rules\">s40Rules</name>", ""), Messages.S40WidgetValidator_MissingName }, };
		for (String[] c : cases) {
			S40TestProjects.write(project.getFile("config.xml"), c[0]);
			// The expected message doubles as the assertion text, so a failing case names itself.
			assertFalse(validator.validate(project, false), c[1]);
			assertTrue(errors(project).contains(c[1]), c[1] + " not in " + errors(project));
		}

		// A missing version only warns.
		S40TestProjects.write(project.getFile("config.xml"), S40TestProjects.config("s40Rules", "", ""));
		assertTrue(validator.validate(project, false));
		// Looks up every marker of the validator's type, warnings included; exactly one must
		// remain, which also shows the earlier error markers were cleared.
		IMarker[] markers = project.findMarkers(W3CWidgetValidator.MARKER_ID, true, IResource.DEPTH_INFINITE);
		assertEquals(1, markers.length);
		assertEquals(Messages.S40WidgetValidator_MissingVersion, markers[0].getAttribute(IMarker.MESSAGE));
		assertEquals(IMarker.SEVERITY_WARNING, markers[0].getAttribute(IMarker.SEVERITY, -1));
	}

	/**
	 * Collects the messages of error-severity markers of W3CWidgetValidator.MARKER_ID, so warnings
	 * never appear in the list.
	 */
	private static List<String> errors(IProject project) throws Exception {
		List<String> messages = new ArrayList<String>();
		// as the Problems view finds them: problem markers, here those of config.xml
		for (IMarker marker : project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)) {
			if (marker.getType().equals(W3CWidgetValidator.MARKER_ID)
					&& marker.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR) {
				// A marker without a message is listed as the empty string.
				messages.add(marker.getAttribute(IMarker.MESSAGE, "")); //$NON-NLS-1$
			}
		}
		return messages;
	}
}
