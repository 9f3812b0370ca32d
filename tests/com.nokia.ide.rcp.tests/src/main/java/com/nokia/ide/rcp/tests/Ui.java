package com.nokia.ide.rcp.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.nokia.ide.rcp.Messages;

/** Test helpers: wait while the UI runs, and answer the EULA dialogs as a user does. */
final class Ui {

	/** What a dialog titled like the EULA showed: its texts and button labels. */
	static final class Seen {
		boolean shown;
		final List<String> texts = new ArrayList<>();
		final List<String> buttons = new ArrayList<>();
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

	static boolean eulaJobRunning() {
		for (Job job : Job.getJobManager().find(null))
			if (Messages.WDEEulaCheck_EulaTitle.equals(job.getName()))
				return true;
		return false;
	}

	/** Waits until the workbench start-up hook of com.nokia.ide.rcp has run and its EULA job ended. */
	static void awaitStartup() throws InterruptedException {
		waitFor(() -> InstanceScope.INSTANCE.getNode("com.nokia.ide.rcp").getBoolean("WORKSPACE_MIGRATED", false), 60000);
		waitFor(() -> !eulaJobRunning(), 60000);
	}

	/**
	 * Runs action; while it runs, a dialog titled like the EULA that opens is read and its button
	 * labelled button pressed. Returns after action, and after the EULA job when waitForJob.
	 */
	static Seen answer(String button, Runnable action, boolean waitForJob) throws InterruptedException {
		Display display = Display.getCurrent();
		Seen seen = new Seen();
		boolean[] stop = new boolean[1];
		display.timerExec(50, new Runnable() {
			public void run() {
				if (stop[0])
					return;
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && Messages.WDEEulaCheck_EulaTitle.equals(shell.getText())) {
						seen.shown = true;
						List<Button> buttons = new ArrayList<>();
						collect(shell, seen, buttons);
						for (Button b : buttons) {
							if (button.equals(b.getText())) {
								b.notifyListeners(SWT.Selection, new Event());
								return;
							}
						}
						shell.dispose(); // no such button: fail instead of hanging in the modal loop
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
		action.run();
		if (waitForJob)
			waitFor(() -> !eulaJobRunning(), 60000); // a scheduled job is found from schedule() on
		stop[0] = true;
		return seen;
	}

	private static void collect(Composite parent, Seen seen, List<Button> buttons) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button) {
				seen.buttons.add(((Button) c).getText());
				buttons.add((Button) c);
			} else if (c instanceof Label) {
				seen.texts.add(((Label) c).getText());
			} else if (c instanceof Text) {
				seen.texts.add(((Text) c).getText());
			} else if (c instanceof Composite) {
				collect((Composite) c, seen, buttons);
			}
		}
	}
}
