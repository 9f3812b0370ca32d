package com.nokia.wt.simulator.update.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

/** Test helpers: wait while the UI runs, read and close a dialog, the update's preferences. */
final class Ui {

	/** The title and texts of a dialog that was shown. */
	static final class Seen {
		String title;
		final List<String> texts = new ArrayList<>();
	}

	private Ui() {
	}

	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
	}

	/** Waits up to millis for a dialog with one of the titles, reads and closes it. */
	static Seen closeDialog(long millis, String... titles) throws InterruptedException {
		Display display = Display.getCurrent();
		Seen seen = new Seen();
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					for (String title : titles) {
						if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
							seen.title = title;
							collect(shell, seen);
							shell.close();
							return;
						}
					}
				}
				if (seen.title == null)
					display.timerExec(50, this);
			}
		});
		waitFor(() -> seen.title != null, millis);
		return seen;
	}

	private static void collect(Composite parent, Seen seen) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Label)
				seen.texts.add(((Label) c).getText());
			else if (c instanceof Composite)
				collect((Composite) c, seen);
		}
	}

	/** The update's preferences (configuration scope), emptied. */
	static IEclipsePreferences clearedPreferences() throws BackingStoreException {
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.nokia.wt.simulator.update");
		prefs.clear();
		prefs.flush();
		return prefs;
	}
}
