package com.nokia.wrt.core.validator;

import com.nokia.wrt.core.Activator;
import com.nokia.wrt.core.Messages;
import com.nokia.wrt.core.exception.ValidationException;
import com.nokia.wrt.core.project.IValidator;
import com.nokia.wrt.core.util.MessageManager;
import com.nokia.wrt.core.util.Util;
import com.nokia.wrt.core.util.XMLParserUtil;
import com.nokia.wrt.core.widgetmodel.W3CWidgetModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * Validates the W3C widget configuration (config.xml) of a project and shows each problem as a
 * marker of type com.nokia.wrt.core.validator.marker on config.xml, at the element or attribute
 * concerned (on the project when config.xml is missing). Subclasses tighten the rules through
 * the check... hooks.
 */
public class W3CWidgetValidator implements IValidator {

	public static final String MARKER_ID = "com.nokia.wrt.core.validator.marker"; //$NON-NLS-1$

	/** Something@domain.tld, without spaces. */
	private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+"; //$NON-NLS-1$

	public W3CWidgetValidator() {
	}

	public boolean validate(IProject project) {
		return validateConfig(project);
	}

	/**
	 * Validates the configuration of the resource's project: any file may change the outcome
	 * (start page, icons).
	 */
	public boolean validate(IResource resource) {
		return resource != null && validateConfig(resource.getProject());
	}

	/**
	 * Replaces the project's markers by those of this run. Every check runs, so all problems show
	 * at once.
	 * @return true when no check failed
	 */
	private boolean validateConfig(IProject project) {
		if (project == null || !project.isAccessible()) {
			return false;
		}
		try {
			project.deleteMarkers(MARKER_ID, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			Activator.log(e);
		}
		IFile configFile = project.getFile(W3CWidgetModel.CONFIG_FILE);
		if (!configFile.exists() || configFile.getLocation() == null) {
			displayMarker(configFile, IMarker.SEVERITY_ERROR,
					Messages.getString("W3CWidgetValidator.MissingConfig"), 0); //$NON-NLS-1$
			return false;
		}
		W3CWidgetModel model = new W3CWidgetModel(configFile.getLocation().toFile(), true);
		try {
			if (model.getFeatureList() == null) {
				displayMarker(configFile, IMarker.SEVERITY_ERROR,
						Messages.getString("W3CWidgetValidator.NoWidgetElement"), 0); //$NON-NLS-1$
				return false;
			}
		} catch (IllegalStateException e) {
			int line = e.getCause() instanceof SAXParseException
					? ((SAXParseException) e.getCause()).getLineNumber() : 1;
			createMarker(configFile, IMarker.SEVERITY_ERROR,
					Messages.getString("W3CWidgetValidator.Malformed") + e.getMessage(), //$NON-NLS-1$
					new String[] { IMarker.LINE_NUMBER }, new Object[] { Integer.valueOf(Math.max(line, 1)) });
			return false;
		}
		boolean valid = checkIdentifier(project, model);
		valid &= checkName(project, model);
		valid &= checkVersion(project, model);
		valid &= checkEmail(project, model);
		valid &= checkStartFile(project, model);
		valid &= checkIcon(model, project);
		return valid;
	}

	/**
	 * @return true for a URL of a known scheme, e.g. "http://example.com/app"
	 */
	public boolean checkForURL(String url) {
		try {
			new URL(url);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * The optional id must be a URL.
	 */
	private boolean checkIdentifier(IProject project, W3CWidgetModel model) {
		Object[] details = model.getWidgetIdentifierDetails();
		if (details[3] != null && !checkForURL(details[3].toString())) {
			int[] position = XMLParserUtil.getIssuePosition(details);
			displayMarker(project.getFile(W3CWidgetModel.CONFIG_FILE), IMarker.SEVERITY_ERROR,
					Messages.getString("W3CWidgetValidator.InvalidId"), position[0], position[1]); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * A present, non-empty version must be numbers separated by dots; a missing or empty one
	 * passes here.
	 */
	public boolean checkVersion(IProject project, W3CWidgetModel model) {
		Object[] details = model.getWidgetVersionDetails();
		MessageManager msg = details[3] == null ? null : Util.validateWidgetVersion(details[3].toString());
		if (msg != null) {
			int[] position = XMLParserUtil.getIssuePosition(details);
			displayMarker(project.getFile(W3CWidgetModel.CONFIG_FILE), IMarker.SEVERITY_ERROR,
					msg.getErrorMsg(), position[0], position[1]);
			return false;
		}
		return true;
	}

	/**
	 * The name is optional in W3C widgets: a missing or empty default-language name only warns.
	 */
	protected boolean checkName(IProject project, W3CWidgetModel model) {
		Object[] details = model.getWidgetNameDetails();
		if (details[2] == null || details[2].toString().trim().length() == 0) {
			int[] position = XMLParserUtil.getIssuePosition(details);
			displayMarker(project.getFile(W3CWidgetModel.CONFIG_FILE), IMarker.SEVERITY_WARNING,
					Messages.getString("W3CWidgetValidator.NoName"), position[0], position[1]); //$NON-NLS-1$
		}
		return true;
	}

	/**
	 * A present, non-empty author e-mail must look like an address.
	 */
	protected boolean checkEmail(IProject project, W3CWidgetModel model) {
		Object[] details = model.getAuthorEmailDetails();
		String email = details[3] == null ? "" : details[3].toString().trim(); //$NON-NLS-1$
		if (email.length() > 0 && !email.matches(EMAIL_PATTERN)) {
			int[] position = XMLParserUtil.getIssuePosition(details);
			displayMarker(project.getFile(W3CWidgetModel.CONFIG_FILE), IMarker.SEVERITY_ERROR,
					Messages.getString("W3CWidgetValidator.InvalidEmail"), position[0], position[1]); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * The &lt;content src&gt; file must exist; without &lt;content&gt; a default start file
	 * (index.html...) must.
	 */
	private boolean checkStartFile(IProject project, W3CWidgetModel model) {
		Object[] details = model.getWidgetContentDetails();
		String src = details[3] == null ? "" : details[3].toString().trim(); //$NON-NLS-1$
		String key = null;
		if (src.length() > 0 && !new File(project.getLocation().toFile(), src).isFile()) {
			key = "W3CWidgetValidator.StartFileNotFound"; //$NON-NLS-1$
		} else if (model.getWidgetStartFile() == null) {
			key = "W3CWidgetValidator.NoStartFile"; //$NON-NLS-1$
		}
		if (key != null) {
			int[] position = XMLParserUtil.getIssuePosition(details);
			displayMarker(project.getFile(W3CWidgetModel.CONFIG_FILE), IMarker.SEVERITY_ERROR,
					Messages.getString(key), position[0], position[1]);
			return false;
		}
		return true;
	}

	/**
	 * An &lt;icon&gt; without src or file is an error; no icon at all only warns.
	 */
	protected boolean checkIcon(W3CWidgetModel model, IProject project) {
		IFile configFile = project.getFile(W3CWidgetModel.CONFIG_FILE);
		try {
			if (model.getCustomIconList() != null || model.getDefaultIconList() != null) {
				return true;
			}
		} catch (ValidationException e) {
			int[] position = XMLParserUtil.getNodePostion(e.getProblemNode());
			displayMarker(configFile, IMarker.SEVERITY_ERROR, e.getMessage(), position[0], position[1]);
			return false;
		}
		int[] position = XMLParserUtil.getNodePostion((Node) model.getWidgetIdentifierDetails()[4]);
		displayMarker(configFile, IMarker.SEVERITY_WARNING,
				Messages.getString("W3CWidgetValidator.NoIcon"), position[0], position[1]); //$NON-NLS-1$
		return true;
	}

	/**
	 * Marks the file at one character offset.
	 */
	protected void displayMarker(IFile file, int severity, String msg, int pos) {
		displayMarker(file, severity, msg, pos, pos);
	}

	/**
	 * Marks the character range start..end of the file (with its line); a file that does not
	 * exist gets the marker on its project, without position.
	 */
	protected void displayMarker(IFile file, int severity, String msg, int start, int end) {
		if (file.exists()) {
			createMarker(file, severity, msg,
					new String[] { IMarker.CHAR_START, IMarker.CHAR_END, IMarker.LINE_NUMBER },
					new Object[] { Integer.valueOf(start), Integer.valueOf(end), Integer.valueOf(lineOf(file, start)) });
		} else {
			createMarker(file.getProject(), severity, msg, new String[0], new Object[0]);
		}
	}

	private void createMarker(IResource resource, int severity, String msg, String[] names, Object[] values) {
		try {
			IMarker marker = resource.createMarker(MARKER_ID);
			marker.setAttribute(IMarker.MESSAGE, msg);
			marker.setAttribute(IMarker.SEVERITY, severity);
			marker.setAttributes(names, values);
		} catch (CoreException e) {
			Activator.log(e);
		}
	}

	/**
	 * @return the 1-based line of the offset in the file
	 */
	private static int lineOf(IFile file, int offset) {
		int line = 1;
		try (InputStream in = file.getContents(true)) {
			String text = new String(in.readAllBytes(), Charset.forName(file.getCharset()));
			for (int i = 0; i < offset && i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\n' || (c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n'))) {
					line++;
				}
			}
		} catch (IOException | CoreException | IllegalArgumentException e) {
			Activator.log(e);
		}
		return line;
	}
}
