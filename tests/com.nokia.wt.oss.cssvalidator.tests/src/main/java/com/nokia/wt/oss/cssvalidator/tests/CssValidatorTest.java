/*
 * The project is created once before all tests with the nature id set here, holding an index.html
 * whose embedded style sets a pt font size. It is deleted after all tests. Each test passes one
 * file to validate and compares the "line: message" list it gets back. The style sheet test
 * expects messages for an unknown property, an unsupported display value, a pt font size and
 * opacity on a div. It expects none for the other lines. The page test expects the line of the
 * style rule counted from the top of the page.
 */
package com.nokia.wt.oss.cssvalidator.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidatorMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The CSS validator as plugin.xml registers it, on a web app project whose runtime version is the
 * default (1.0) and whose start page index.html gives the ids and classes.
 */
public class CssValidatorTest {

	private static IProject project;

	@BeforeAll
	static void createProject() throws CoreException {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("CssValidatorTest");
		IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
		// The nature goes into the description before create, so the project has it from the
		// start.
		description.setNatureIds(new String[] { "com.nokia.wrt.WrtProjectNature" });
		project.create(description, null);
		project.open(null);
		file("index.html", "<html>\n<head>\n<style>\n#main { font-size: 9pt }\n</style>\n</head>\n"
				+ "<body>\n<div id=\"main\" class=\"box\">x</div>\n</body>\n</html>\n");
	}

	@AfterAll
	static void deleteProject() throws CoreException {
		project.delete(true, null);
	}

	@Test
	public void cssRuleGetsRuntimeWarnings() throws Exception {
		IFile css = file("style.css", "div {\n display: run-in;\n font-size: 12pt;\n margin-top: 0pt;\n"
				+ " -webkit-transition: all 1s;\n}\n.box { opacity: 0.5 }\np { colr: red }\n");
		assertEquals(List.of(
				"8: Property colr doesn't exist",
				"2: Value 'run-in' of property 'display' is not supported in runtime version '1.0'",
				"3: Property 'font-size' takes pixel lengths only in runtime version '1.0'",
				"7: Property opacity is not supported on <div> in runtime version '1.0'"), validate(css));
	}

	@Test
	public void htmlLinesAreLinesOfThePage() throws Exception {
		assertEquals(List.of("4: Property 'font-size' takes pixel lengths only in runtime version '1.0'"),
				validate(project.getFile("index.html")));
	}

	private static IFile file(String name, String content) throws CoreException {
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	/**
	 * "line: message" of each message the registered validator gives, errors first, in order.
	 */
	private static List<String> validate(IResource resource) throws CoreException {
		// Scans every validatorV2 contribution and keeps the one from the cssvalidator bundle. If
		// several match, the last one seen is used.
		AbstractValidator validator = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.wst.validation.validatorV2")) {
			if ("com.nokia.wt.oss.cssvalidator".equals(element.getNamespaceIdentifier())) {
				validator = (AbstractValidator) element.createExecutableExtension("class");
			}
		}
		// Validates the resource as a changed resource, with no shared validation state.
		ValidationResult result = validator.validate(resource, IResourceDelta.CHANGED, null, new NullProgressMonitor());
		List<String> messages = new ArrayList<String>();
		for (ValidatorMessage message : result.getMessages()) {
			// Every message must be a warning. A missing severity reads as -1 and fails the check.
			assertEquals(IMarker.SEVERITY_WARNING, message.getAttribute(IMarker.SEVERITY, -1));
			// A missing line number shows as -1 in the text.
			messages.add(message.getAttribute(IMarker.LINE_NUMBER, -1) + ": " + message.getAttribute(IMarker.MESSAGE));
		}
		return messages;
	}
}
