/*
 * Runs the validator that a test-type project's type declares and checks its result and the
 * problem markers it leaves, by severity, resource and position. Each project's config.xml comes
 * from TestProjects.config, so expected offsets are computed from the same string with indexOf.
 * The cases cover a valid config, a missing start file that clears once written, several bad
 * values reported in one run, warnings only for a missing name and icon, a malformed file and a
 * missing config.xml.
 */
package com.nokia.wrt.core.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.project.IValidator;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.core.validator.W3CWidgetValidator;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

class W3CWidgetValidatorTest {

	/**
	 * Name, author and icon for the cases that need them; each test adds its own content element.
	 */
	private static final String BODY = "  <name short=\"Demo\">Demo</name>\n"
			+ "  <author email=\"me@example.com\">Me</author>\n"
			+ "  <icon src=\"icon.png\"/>\n";

	/** The validator the project type declares, found through the project's nature. */
	private static boolean validate(IProject project) {
		IValidator validator = ProjectTypeRepository.getInstance().getProjecType(project).getValidator();
		return validator.validate(project);
	}

	private static List<IMarker> markers(IResource resource, int severity) throws CoreException {
		// Searches the resource and all its members for the validator's marker type and keeps the
		// given severity; a marker without a severity reads as -1 and matches none of the severity
		// constants.
		return Arrays.stream(resource.findMarkers(W3CWidgetValidator.MARKER_ID, true, IResource.DEPTH_INFINITE))
				.filter(m -> m.getAttribute(IMarker.SEVERITY, -1) == severity).collect(Collectors.toList());
	}

	@Test
	void validConfigPassesWithoutMarkers() throws Exception {
		IProject project = TestProjects.create("valid", "config.xml",
				TestProjects.config("id=\"http://example.com/demo\" version=\"1.0\"", BODY + "  <content src=\"index.html\"/>\n"),
				"index.html", "<html></html>", "icon.png", "png");
		assertTrue(validate(project));
		// Counts every marker of the validator's type regardless of severity, so even a warning
		// fails this check.
		assertEquals(0, project.findMarkers(W3CWidgetValidator.MARKER_ID, true, IResource.DEPTH_INFINITE).length);
	}

	@Test
	void missingStartFileIsMarkedAtContentSrcUntilItExists() throws Exception {
		String config = TestProjects.config("version=\"1.0\"", BODY + "  <content src=\"main.html\"/>\n");
		// The project has no index.html, and main.html, which content names, is also missing at
		// first.
		IProject project = TestProjects.create("nostart", "config.xml", config, "icon.png", "png");
		assertFalse(validate(project));
		List<IMarker> errors = markers(project, IMarker.SEVERITY_ERROR);
		assertEquals(1, errors.size());
		assertEquals(project.getFile("config.xml"), errors.get(0).getResource());
		// The marker starts at the src attribute itself, a character offset from the start of
		// config.xml.
		assertEquals(config.indexOf("src=\"main.html\""), errors.get(0).getAttribute(IMarker.CHAR_START, -1));
		assertEquals(6, errors.get(0).getAttribute(IMarker.LINE_NUMBER, -1));

		// Writing the start file and validating again leaves no errors, so a run removes the
		// markers of earlier runs.
		TestProjects.write(project.getFile("main.html"), "<html></html>");
		assertTrue(validate(project));
		assertEquals(0, markers(project, IMarker.SEVERITY_ERROR).size());
	}

	@Test
	void everyBadValueIsMarkedInOneRun() throws Exception {
		// Four faults in one config: an id that is not a URL, version 1.x, an e-mail with no @ and
		// an icon file that does not exist.
		String config = TestProjects.config("id=\"not a url\" version=\"1.x\"",
				"  <name>Demo</name>\n  <author email=\"nobody\"/>\n  <icon src=\"gone.png\"/>\n");
		IProject project = TestProjects.create("badvalues", "config.xml", config, "index.html", "<html></html>");
		assertFalse(validate(project));
		List<Integer> starts = markers(project, IMarker.SEVERITY_ERROR).stream()
				.map(m -> m.getAttribute(IMarker.CHAR_START, -1)).sorted().collect(Collectors.toList());
		// indexOf("version=\"1.x") skips the XML declaration's version="1.0" and finds the widget
		// attribute.
		assertEquals(Arrays.asList(config.indexOf("id="), config.indexOf("version=\"1.x"), config.indexOf("email="),
				config.indexOf("src=\"gone")), starts);
	}

	@Test
	void missingNameAndIconOnlyWarn() throws Exception {
		IProject project = TestProjects.create("plain", "config.xml", TestProjects.config("", ""),
				"index.html", "<html></html>");
		// With no name and no icon the config still validates, leaving exactly two warnings.
		assertTrue(validate(project));
		assertEquals(2, markers(project, IMarker.SEVERITY_WARNING).size());
	}

	@Test
	void malformedConfigIsMarkedAtItsLine() throws Exception {
		IProject project = TestProjects.create("malformed", "config.xml",
				TestProjects.config("", "  <name>Demo\n"), "index.html", "<html></html>");
		assertFalse(validate(project));
		List<IMarker> errors = markers(project, IMarker.SEVERITY_ERROR);
		assertEquals(1, errors.size());
		assertEquals(4, errors.get(0).getAttribute(IMarker.LINE_NUMBER, -1));
	}

	@Test
	void missingConfigIsMarkedOnTheProject() throws Exception {
		IProject project = TestProjects.create("noconfig", "index.html", "<html></html>");
		assertFalse(validate(project));
		IFile config = project.getFile("config.xml");
		// Validation does not create the missing config.xml, so the error sits on the project
		// itself.
		assertFalse(config.exists());
		assertEquals(project, markers(project, IMarker.SEVERITY_ERROR).get(0).getResource());
	}
}
