/*
 * Adds an optional in-app analytics section to a new-project wizard page and turns its state into
 * template values and validation messages. createContributorContents builds the section only when
 * TemplateUtil has found the library extension. The section holds a checkbox and a collapsible
 * area with an app-key combo and a help link. Without the extension every widget field stays null,
 * and getPageValues, validate and getAppKey fall back to "not required" or an empty key. Two
 * listeners keep the checkbox and the section's expanded state in step, and widgetModified enables
 * or disables both from the runtime version chosen in another combo. setParent must run before
 * createContributorContents, because getItems and the modify listener both read wizardPage.
 */
package com.nokia.wt.s40.analytics;

import com.nokia.sdt.utils.Check;
import com.nokia.wrt.core.util.MessageManager;
import com.nokia.wrt.wizards.NewProjectPage;
import com.nokia.wrt.wizards.contrib.AbstractNewProjectPageContributor;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.osgi.framework.Version;

public class AnalNewPageContributor extends AbstractNewProjectPageContributor {
	/**
	 * Matches only strings made wholly of ASCII letters and digits; the * lets the empty string
	 * match too, which is why validate tests for empty first.
	 */
	public static final String REGEX_FOR_ALPHANUM = "^[A-Za-z0-9]*$"; //$NON-NLS-1$
	/**
	 * Lowest runtime version that enables the section in widgetModified; OSGi Version compares
	 * major, minor and micro in order, so this equals 2.0.0.
	 */
	private static Version analSupportVersion = new Version("2.0"); //$NON-NLS-1$
	/**
	 * Set by setParent; it is also registered as the app-key combo's modify listener.
	 */
	private NewProjectPage wizardPage;
	private Button analyticsCheckBox;
	private Combo appkeyCombo;
	private ExpandableComposite expComp;

	public void createContributorContents(final Composite container) {
		// With no library extension nothing is built, and every widget field stays null for the
		// life of this contributor.
		if (!isAnalLibAvailable())
			return;

		final FormToolkit toolkit = new FormToolkit(container.getDisplay());
		ScrolledForm form = toolkit.createScrolledForm(container);
		// the toolkit and its colours go with the form
		form.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});

		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.topMargin = 10;

		Composite formComposite = form.getBody();
		formComposite.setLayout(layout);

		Color bgColor = formComposite.getDisplay().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND);
		formComposite.setBackground(bgColor);

		analyticsCheckBox = new Button(formComposite, SWT.CHECK);
		TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);

		analyticsCheckBox.setLayoutData(td);

		expComp = toolkit.createExpandableComposite(formComposite, ExpandableComposite.LEFT_TEXT_CLIENT_ALIGNMENT | ExpandableComposite.FOCUS_TITLE);
		// Trailing spaces pad the section title
		String redundantSpace = "                                                                                "; //$NON-NLS-1$

		expComp.setText("Include In-App Analytics Support for Web App" + redundantSpace);

		Composite childComp = new Composite(expComp, SWT.NONE);

		TableWrapLayout childCompLayout = new TableWrapLayout();
		childCompLayout.numColumns = 3;
		childComp.setLayout(childCompLayout);

		layout.bottomMargin = 10;

		Label appKeylabel = toolkit.createLabel(childComp,
				"App key#    ", SWT.NONE); //$NON-NLS-1$
		appKeylabel.setBackground(bgColor);

		appkeyCombo = new Combo(childComp, SWT.BORDER);
		TableWrapData textTd = new TableWrapData(TableWrapData.FILL_GRAB);
		textTd.grabHorizontal = true;

		appkeyCombo.setLayoutData(textTd);
		// Previously used keys, saved by AnalWTWizardContributor.persistAppKey as one comma-joined
		// string, become the drop-down choices; the text starts empty, so no key is preselected.
		String[] items = getItems();
		appkeyCombo.setItems(items);
		appkeyCombo.setText(""); //$NON-NLS-1$
		// Edits to the key are passed on to the wizard page as modify events.
		appkeyCombo.addModifyListener(wizardPage);

		ImageHyperlink imagehl = toolkit.createImageHyperlink(childComp, SWT.WRAP);
		imagehl.setImage(Activator.getDefault().getImageRegistry().get("help")); //$NON-NLS-1$
		imagehl.setBackground(bgColor);
		imagehl.addHyperlinkListener(new HyperlinkAdapter() { 
			public void linkActivated(HyperlinkEvent e) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.nokia.wt.s40.analytics.iaa_support"); //$NON-NLS-1$
			};
		});

		expComp.setClient(childComp);

		expComp.setBackground(bgColor);
		TableWrapData expTd = new TableWrapData(TableWrapData.FILL_GRAB);
		expTd.colspan = 1;
		expComp.setLayoutData(expTd);
		// Starts collapsed to match the checkbox, which starts unticked.
		expComp.setExpanded(false);

		expComp.addExpansionListener(new ExpansionAdapter() {

			// re-apply the combo text after relayout
			public void expansionStateChanged(ExpansionEvent e) {
				container.layout(true);
				String text = appkeyCombo.getText();
				appkeyCombo.setText(text);
			}

			public void expansionStateChanging(ExpansionEvent e) {
				// Expanding by the title ticks the checkbox and collapsing unticks it, so the
				// checkbox alone decides isAnalyticsRequired.
				analyticsCheckBox.setSelection(e.getState());
			}
		});

		analyticsCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				expComp.setExpanded(analyticsCheckBox.getSelection());
				// re-apply the combo text after relayout
				container.layout(true);
				String text = appkeyCombo.getText();
				appkeyCombo.setText(text);
			}

		});
	}

	/**
	 * True once TemplateUtil's one-time static lookup found a configuration element; the answer
	 * cannot change after class load.
	 */
	private boolean isAnalLibAvailable() {
		if (TemplateUtil.getCEforAnalLibrary() != null) {
			return true;
		}
		return false;
	}

	private String[] getItems() {

		IDialogSettings dialogSettings = wizardPage.getWizard()
				.getDialogSettings();
		Check.checkState(dialogSettings != null);

		String app_keys = dialogSettings.get(AnalWTWizardContributor.IAA_APP_KEYS);
		if (app_keys != null) {
			// For example, a stored "abc,XY12" gives two items; String.split drops trailing empty
			// strings.
			return app_keys.split(","); //$NON-NLS-1$
		}
		return new String[0];
	}

	public void setParent(Object parent) {
		wizardPage = (NewProjectPage) parent;
	}

	@Override
	public Map<String, Object> getPageValues() {
		Map<String, Object> pageValues = new HashMap<String, Object>(0);
		// A null "analytics" value, not "false", is what makes AnalWTWizardContributor strip the
		// analytics process from the template.
		if (isAnalyticsRequired()) {
			pageValues.put("analytics", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			pageValues.put("IAA_APP_KEY", getAppKey()); //$NON-NLS-1$
		} else {
			pageValues.put("analytics", null); //$NON-NLS-1$
			pageValues.put("IAA_APP_KEY", null); //$NON-NLS-1$
		}
		return pageValues;
	}

	/**
	 * Returns the raw combo text, untrimmed, so a key with surrounding spaces fails the
	 * alphanumeric check in validate.
	 */
	private Object getAppKey() {
		if (appkeyCombo != null)
			return appkeyCombo.getText();
		return ""; //$NON-NLS-1$
	}

	@Override
	public void widgetModified(final TypedEvent e) {
		if (!isAnalLibAvailable())
			return;

		// Only a combo whose text starts with the runtime prefix is examined; the rest of that
		// text is parsed as a version.
		if (e.widget instanceof Combo) {

			Combo cWidget = (Combo) e.widget;
			String text = cWidget.getText();
			if (text != null & text.startsWith("Series 40 web apps runtime - ")) { //$NON-NLS-1$
				text = text.substring("Series 40 web apps runtime - ".length()); //$NON-NLS-1$
				// For example, a suffix of "1.5" gives 1.5.0, below 2.0, so the section is
				// disabled, while "2.0.1" enables it; a suffix that is not a valid version makes
				// the Version constructor throw IllegalArgumentException.
				Version curVersion = new Version(text);

				if (curVersion.compareTo(analSupportVersion) >= 0) {
					expComp.setEnabled(true);
					analyticsCheckBox.setEnabled(true);
				} else {
					expComp.setEnabled(false);
					analyticsCheckBox.setEnabled(false);
					// Unticking as well as disabling stops getPageValues from reporting analytics
					// for a runtime below the supported version.
					analyticsCheckBox.setSelection(false);
					expComp.setExpanded(false);
					// re-apply the combo text after collapsing
					String atext = appkeyCombo.getText();
					appkeyCombo.setText(atext);
				}
			}
		}

	}

	@Override
	public MessageManager validate() {
		// With analytics off there is nothing to check, and the null return means no message.
		if (isAnalyticsRequired()) {
			String appKey = getAppKey().toString();
			if (appKey.length() == 0) {
				return new MessageManager("Analytics App Key cannot be empty", IMessageProvider.ERROR);
			} else {
				if (!Pattern.matches(REGEX_FOR_ALPHANUM, appKey)) {
					return new MessageManager("Analytics App Key can only be alphanumeric", IMessageProvider.ERROR);
				}
			}
		}

		return null;
	}

	private boolean isAnalyticsRequired() {
		if (analyticsCheckBox != null)
			return analyticsCheckBox.getSelection();
		return false;
	}
}
