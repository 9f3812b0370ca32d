package com.nokia.wrt.portal.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.nokia.wrt.portal.Messages;
import com.nokia.wrt.portal.PortalPlugin;
import com.nokia.wrt.portal.PortalView;

/** The user opens the portal from the Help menu: a view shows the portal page the local server serves. */
class PortalViewTest {

	@Test
	void helpMenuEntryOpensTheViewOnThePortalPage() throws Exception {
		Fixture.start();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		Shell shell = page.getWorkbenchWindow().getShell();
		select(shell.getMenuBar(), "Help", "Web Tools Portal");
		assertTrue(page.findView(PortalView.ID) instanceof PortalView);

		String url = PortalPlugin.getDefault().getPortalUrl();
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("<script src=\"portal.js\">"), html);
		Browser browser = find(shell, Browser.class, b -> true);
		if (browser != null) {
			// the page asks the portal server and lists the stand-in catalogue's add-on
			assertTrue(Fixture.waitFor(() -> String.valueOf(browser.evaluate(
					"var e = document.getElementById('addons'); return e ? e.textContent : ''")).contains("Hello Library"), 30000));
		} else {
			// no browser engine on this system: the view's link opens the page in an external browser
			Link link = find(shell, Link.class, l -> l.getText().equals(Messages.PortalView_NoBrowser));
			assertNotNull(link);
			link.notifyListeners(SWT.Selection, new Event());
			assertTrue(RecordingBrowserSupport.OPENED.contains(url), RecordingBrowserSupport.OPENED.toString());
		}
	}

	/** Shows the menu bar's menu, as opening it does, and selects its item (labels without mnemonics and accelerators). */
	private static void select(Menu bar, String menu, String item) {
		List<String> seen = new ArrayList<>();
		for (MenuItem top : bar.getItems()) {
			if (label(top).equals(menu)) {
				Menu m = top.getMenu();
				m.notifyListeners(SWT.Show, new Event());
				for (MenuItem i : m.getItems()) {
					seen.add(label(i));
					if (label(i).equals(item)) {
						i.notifyListeners(SWT.Selection, new Event());
						m.notifyListeners(SWT.Hide, new Event());
						return;
					}
				}
				m.notifyListeners(SWT.Hide, new Event());
			}
		}
		throw new AssertionError(menu + " > " + item + " not found in " + seen);
	}

	private static String label(MenuItem item) {
		return item.getText().split("\t")[0].replace("&", "");
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Composite) {
				T found = find((Composite) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
