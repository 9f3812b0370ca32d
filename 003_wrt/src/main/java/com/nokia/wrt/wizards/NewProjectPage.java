/*
 * Collects and checks the settings for a new web app project. modifyText copies typed values into
 * fields. deriveFields then uses the page validator to fill the web app name from the project name
 * and the identifier from the web app name, until the user or a setter gives them. The updating
 * flag tells such programmatic edits apart from typing. After each edit the contributors are told
 * of the event, and validatePage merges the workspace checks, the validator and the contributors'
 * checks into one message shown on the page. Setters called before createControl only store their
 * values, and createControl later puts those values into the fields.
 */
package com.nokia.wrt.wizards;

import com.nokia.wrt.Activator;
import com.nokia.wrt.core.util.MessageManager;
import com.nokia.wrt.project.IProjectPageValidation;
import com.nokia.wrt.wizards.contrib.AbstractNewProjectPageContributor;
import com.nokia.wrt.wizards.contrib.AbstractWTWizardContributor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Project page of the web app wizards: project name and location, web app name, identifier and
 * version, followed by the sections of the contributors registered with
 * com.nokia.wrt.projectWizardContributor. The values are kept in fields, so the getters also work
 * before the page is shown.
 */
public class NewProjectPage extends WizardPage implements ModifyListener, SelectionListener {

	/**
	 * Extension point whose elements name, in their "class" attribute, the contributors that
	 * createControl loads.
	 */
	private static final String CONTRIBUTOR_POINT = "com.nokia.wrt.projectWizardContributor"; //$NON-NLS-1$

	/**
	 * Kept trimmed and never null, because checkProject calls length on it.
	 */
	private String projectName;
	private String widgetName = ""; //$NON-NLS-1$
	private String widgetId = ""; //$NON-NLS-1$
	private String widgetVersion = ""; //$NON-NLS-1$
	/**
	 * Null means the default location, the workspace root. An empty string means a custom location
	 * with nothing typed yet, which checkProject reports as an error.
	 */
	private String location;

	/**
	 * Set once the name or identifier was given, so it is no longer derived from the field above.
	 */
	private boolean nameGiven;
	private boolean idGiven;
	/**
	 * True while the page itself sets a field.
	 */
	private boolean updating;

	private Text projectNameText;
	private Text widgetNameText;
	private Text widgetIdText;
	private Text widgetVersionText;
	private Text locationText;
	private Button defaultLocationButton;
	private Button browseButton;

	/**
	 * Replaced through setPageValidator. The base validator accepts every value and proposes the
	 * name and identifier unchanged.
	 */
	private IProjectPageValidation pageValidator = new IProjectPageValidation();
	/**
	 * Only the contributors that supply a page section; these receive events and take part in
	 * validation.
	 */
	private final List<AbstractNewProjectPageContributor> pageContributors = new ArrayList<AbstractNewProjectPageContributor>();
	/**
	 * Every loaded contributor, including those without a section; the wizard runs their
	 * preprocessing on Finish.
	 */
	private final List<AbstractWTWizardContributor> wizardContributors = new ArrayList<AbstractWTWizardContributor>();

	public NewProjectPage(String title, String desc, String projectName) {
		super("NewProjectPage"); //$NON-NLS-1$
		setTitle(title);
		setDescription(desc);
		// Null becomes an empty string, so the later checks need no null test.
		this.projectName = projectName == null ? "" : projectName.trim(); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Three columns: a label and a field spanning two, or a label, the location field and the
		// Browse button.
		container.setLayout(new GridLayout(3, false));
		projectNameText = addText(container, WizardMessages.NewProjectPage_ProjectName, projectName, 2);

		defaultLocationButton = new Button(container, SWT.CHECK);
		defaultLocationButton.setText(WizardMessages.NewProjectPage_UseDefaultLocation);
		defaultLocationButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// Checked unless a custom location was stored before the control existed.
		defaultLocationButton.setSelection(location == null);
		defaultLocationButton.addSelectionListener(this);
		locationText = addText(container, WizardMessages.NewProjectPage_Location,
				location == null ? getDefaultLocation().toOSString() : location, 1);
		browseButton = new Button(container, SWT.PUSH);
		browseButton.setText(WizardMessages.NewProjectPage_Browse);
		browseButton.addSelectionListener(this);
		// The location can only be edited while the default box is unchecked.
		locationText.setEnabled(location != null);
		browseButton.setEnabled(location != null);

		widgetNameText = addText(container, WizardMessages.NewProjectPage_DisplayName, widgetName, 2);
		widgetIdText = addText(container, WizardMessages.NewProjectPage_Identifier, widgetId, 2);
		widgetVersionText = addText(container, WizardMessages.NewProjectPage_Version, widgetVersion, 2);

		Composite contributorArea = new Composite(container, SWT.NONE);
		contributorArea.setLayout(new GridLayout());
		contributorArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		// Each contributor gets this page as its parent before it builds its contents into the
		// shared area below the page's own fields.
		for (AbstractWTWizardContributor contributor : loadContributors()) {
			wizardContributors.add(contributor);
			AbstractNewProjectPageContributor pageContributor = contributor.getPageContributor();
			if (pageContributor != null) {
				pageContributor.setParent(this);
				pageContributor.createContributorContents(contributorArea);
				pageContributors.add(pageContributor);
			}
		}
		setControl(container);
		// Fills the name and identifier from the project name unless they were already given.
		deriveFields();
		// The contributors see the values the page was given before they existed (e.g. by an import).
		updating = true;
		// With updating set, modifyText treats this event as a programmatic edit and leaves
		// nameGiven unchanged, but it still derives fields, notifies the contributors and
		// validates.
		widgetNameText.notifyListeners(SWT.Modify, new Event());
		updating = false;
		validatePage();
	}

	private Text addText(Composite container, String label, String value, int span) {
		new Label(container, SWT.NONE).setText(label);
		Text text = new Text(container, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1));
		// The text is set before the listener is added, so the initial value fires no modifyText.
		text.setText(value);
		text.addModifyListener(this);
		return text;
	}

	private static List<AbstractWTWizardContributor> loadContributors() {
		List<AbstractWTWizardContributor> contributors = new ArrayList<AbstractWTWizardContributor>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				CONTRIBUTOR_POINT)) {
			try {
				// A contributor that fails to load is logged and left out, and the others still
				// appear.
				contributors.add((AbstractWTWizardContributor) element.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				Activator.log(e);
			}
		}
		// List.sort is stable, so contributors with the same view order keep their registry order.
		contributors.sort(Comparator.comparingInt(AbstractWTWizardContributor::getViewOrder));
		return contributors;
	}

	private static IPath getDefaultLocation() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation();
	}

	public void modifyText(ModifyEvent e) {
		if (e.widget == projectNameText) {
			projectName = projectNameText.getText().trim();
		} else if (e.widget == locationText) {
			// The custom text is stored only while the default box is unchecked; otherwise the
			// value is null, meaning the workspace root.
			location = defaultLocationButton.getSelection() ? null : locationText.getText().trim();
		} else if (e.widget == widgetNameText) {
			widgetName = widgetNameText.getText().trim();
			// Typing into the field stops the derivation.
			nameGiven |= !updating;
		} else if (e.widget == widgetIdText) {
			widgetId = widgetIdText.getText().trim();
			idGiven |= !updating;
		} else if (e.widget == widgetVersionText) {
			widgetVersion = widgetVersionText.getText().trim();
		}
		// Runs after every edit. With the base validator, typing "demo" as the project name sets
		// the name and identifier to "demo" until either of them is given.
		deriveFields();
		for (AbstractNewProjectPageContributor contributor : pageContributors) {
			contributor.widgetModified(e);
		}
		validatePage();
	}

	/**
	 * The web app name follows the project name, and the identifier follows the web app name,
	 * until the user gives them.
	 */
	private void deriveFields() {
		if (!nameGiven) {
			String name = pageValidator.getDefaultDisplayName(projectName);
			widgetName = name == null ? "" : name; //$NON-NLS-1$
			// setText fires modifyText again inside this call; setField sets updating so that the
			// nested call does not mark the name as given.
			setField(widgetNameText, widgetName);
		}
		if (!idGiven) {
			// Uses the web app name just derived, so while neither is given the identifier follows
			// the project name through the name.
			String id = pageValidator.getDefaultUniqueId(widgetName);
			widgetId = id == null ? "" : id; //$NON-NLS-1$
			setField(widgetIdText, widgetId);
		}
	}

	private void setField(Text text, String value) {
		// Skips an unchanged text, which avoids a redundant Modify event and a nested derivation.
		// Before createControl, or after disposal, only the stored value is kept.
		if (text != null && !text.isDisposed() && !value.equals(text.getText())) {
			// Restores the previous flag instead of clearing it, so a nested call cannot end an
			// outer update early.
			boolean wasUpdating = updating;
			updating = true;
			text.setText(value);
			updating = wasUpdating;
		}
	}

	public void widgetSelected(SelectionEvent e) {
		if (e.widget == defaultLocationButton) {
			boolean useDefault = defaultLocationButton.getSelection();
			locationText.setEnabled(!useDefault);
			browseButton.setEnabled(!useDefault);
			// Switching to a custom location keeps the text already shown, which is the workspace
			// root path if it was never edited.
			location = useDefault ? null : locationText.getText().trim();
		} else if (e.widget == browseButton) {
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setFilterPath(locationText.getText());
			String dir = dialog.open();
			if (dir != null) {
				// setText fires modifyText, which stores the new location, notifies the
				// contributors and validates; the loop below then passes the selection event on as
				// well.
				locationText.setText(dir);
			}
		}
		for (AbstractNewProjectPageContributor contributor : pageContributors) {
			contributor.widgetModified(e);
		}
		validatePage();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Shows the most severe message of the project checks, the page validator and the
	 * contributors; an error keeps the page incomplete.
	 */
	private void validatePage() {
		// Does nothing before createControl, for example when setPageValidator is called early;
		// createControl validates once the fields exist.
		if (projectNameText == null) {
			return;
		}
		// The workspace checks come first, and the validator runs only when they pass.
		MessageManager msg = checkProject();
		if (msg == null) {
			msg = pageValidator.validatepage(getPageValues());
		}
		for (AbstractNewProjectPageContributor contributor : pageContributors) {
			// Once an error is found, no further contributors are asked.
			if (msg != null && msg.getMessageType() == IMessageProvider.ERROR) {
				break;
			}
			MessageManager contributed = contributor.validate();
			// A contributor's message replaces the current one only when its type is strictly
			// greater. JFace orders the types NONE, INFORMATION, WARNING, ERROR, so a warning
			// replaces an information message, and of two messages with the same type the earlier
			// one is kept.
			if (contributed != null && (msg == null || contributed.getMessageType() > msg.getMessageType())) {
				msg = contributed;
			}
		}
		if (msg != null && msg.getMessageType() == IMessageProvider.ERROR) {
			// Clears the plain message so that only the error is shown.
			setMessage(null);
			setErrorMessage(msg.getErrorMsg());
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setMessage(msg == null ? null : msg.getErrorMsg(), msg == null ? IMessageProvider.NONE : msg.getMessageType());
			// A warning or information message still lets the user go on.
			setPageComplete(true);
		}
	}

	private MessageManager checkProject() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String error = null;
		// The checks run in a fixed order: empty name, invalid name, existing project, then the
		// custom location. The first failure is the one reported.
		if (projectName.length() == 0) {
			error = WizardMessages.NewProjectPage_ErrProjectName;
		} else {
			IStatus status = workspace.validateName(projectName, IResource.PROJECT);
			if (!status.isOK()) {
				error = status.getMessage();
			} else if (workspace.getRoot().getProject(projectName).exists()) {
				error = NLS.bind(WizardMessages.NewProjectPage_ErrProjectExists, projectName);
			} else if (location != null) {
				// An empty custom location gives a null status, which becomes the page's own
				// location error; any other value is checked by the workspace against this
				// project.
				status = location.length() == 0 ? null : workspace.validateProjectLocation(
						workspace.getRoot().getProject(projectName), new Path(location));
				if (status == null) {
					error = WizardMessages.NewProjectPage_ErrLocation;
				} else if (!status.isOK()) {
					error = status.getMessage();
				}
			}
		}
		return error == null ? null : new MessageManager(error, IMessageProvider.ERROR);
	}

	/**
	 * The page values: web app name, identifier and version (keys of IProjectPageValidation) and
	 * the values of every contributed section.
	 */
	public Map<String, Object> getPageValues() {
		// Contributor values go in first, so the three page keys overwrite any contributor value
		// stored under the same key.
		Map<String, Object> values = new HashMap<String, Object>();
		for (AbstractNewProjectPageContributor contributor : pageContributors) {
			values.putAll(contributor.getPageValues());
		}
		values.put(IProjectPageValidation.DISPLAY_NAME, widgetName);
		values.put(IProjectPageValidation.IDENTIFIER, widgetId);
		values.put(IProjectPageValidation.VERSION, widgetVersion);
		return values;
	}

	/**
	 * The contributors whose sections the page shows, in view order; empty until the control is
	 * created.
	 */
	public List<AbstractWTWizardContributor> getWizardContributors() {
		// Returns the live list, not a copy.
		return wizardContributors;
	}

	/**
	 * The sections of the contributors, in view order; empty until the control is created.
	 */
	public List<AbstractNewProjectPageContributor> getPageContributors() {
		return pageContributors;
	}

	public void setPageValidator(IProjectPageValidation validator) {
		// Null restores the base validator. The name and identifier are derived again using the
		// new validator's defaults.
		pageValidator = validator == null ? new IProjectPageValidation() : validator;
		deriveFields();
		validatePage();
	}

	public void setProjectName(String name) {
		// The name must not be null. This setter does not validate; the next edit or createControl
		// does.
		projectName = name.trim();
		setField(projectNameText, projectName);
		deriveFields();
	}

	public void setDisplayName(String name) {
		widgetName = name.trim();
		// Marking the name as given stops later project name changes from replacing it;
		// deriveFields still updates the identifier unless that was given.
		nameGiven = true;
		setField(widgetNameText, widgetName);
		deriveFields();
	}

	public void setIdentifier(String id) {
		widgetId = id.trim();
		// Marking it as given stops it from following later name changes.
		idGiven = true;
		setField(widgetIdText, widgetId);
	}

	public void setVersion(String version) {
		widgetVersion = version.trim();
		// Before createControl only the stored value changes, and createControl later shows it.
		setField(widgetVersionText, widgetVersion);
	}

	public String getProjectName() {
		return projectName;
	}

	/**
	 * The project folder, or the workspace root location when the default location is used.
	 */
	public IPath getLocationPath() {
		// A custom location that is still empty gives an empty path.
		return location == null ? getDefaultLocation() : new Path(location);
	}

	public String getWidgetName() {
		return widgetName;
	}

	/**
	 * The text of the web app name field as typed.
	 */
	public String getWidgetNameText() {
		// Before createControl this returns the stored value, which is already trimmed.
		return widgetNameText == null ? widgetName : widgetNameText.getText();
	}

	public String getWidgetId() {
		return widgetId;
	}

	public String getWidgetVersion() {
		return widgetVersion;
	}
}
