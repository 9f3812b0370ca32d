package com.nokia.wrt.chromium.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** A project's context menu in the Project Explorer: Run As > Web App for a web app project only; Run Configurations. */
class RunAsMenuTest {

	@Test
	void runAsOffersWebAppForAWebAppProjectAndNotForAPlainOne() throws Exception {
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("plainProject");
		if (!plain.exists()) {
			plain.create(null);
		}
		plain.open(null);
		List<String> webApp = runAs(Fixture.project("menuApp", "dev@example.com"));
		assertTrue(webApp.stream().anyMatch(item -> item.endsWith(" Web App")), webApp.toString());
		List<String> other = runAs(plain);
		assertFalse(other.stream().anyMatch(item -> item.endsWith(" Web App")), other.toString());
	}

	@Test
	void runConfigurationsDialogDoesNotListTheWebAppTypeWhichHasNoTabs() {
		// the dialog lists the public types only, and asks each for its tab group
		assertFalse(DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.nokia.wrt.chromium.debug.ui.WRTLaunchConfiguration").isPublic());
	}

	/** The items of Run As in the project's context menu, as shown when the user opens them; none without Run As. */
	private static List<String> runAs(IProject project) throws Exception {
		IViewPart explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(IPageLayout.ID_PROJECT_EXPLORER);
		StructuredViewer viewer = (StructuredViewer) explorer.getSite().getSelectionProvider();
		viewer.setSelection(new StructuredSelection(project), true);
		Menu menu = viewer.getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		List<String> items = new ArrayList<String>();
		for (MenuItem item : menu.getItems()) {
			if (item.getText().replace("&", "").equals("Run As") && item.getMenu() != null) {
				item.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem entry : item.getMenu().getItems()) {
					items.add(entry.getText().replace("&", ""));
				}
			}
		}
		menu.notifyListeners(SWT.Hide, new Event());
		return items;
	}
}
