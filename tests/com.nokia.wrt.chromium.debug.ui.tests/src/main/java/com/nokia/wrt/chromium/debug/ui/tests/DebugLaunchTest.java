/*
 * Covers the debug launch configuration in three tests. A second debug launch is refused while a
 * registered debug target is connected. Once that target disconnects, a launch runs the local
 * preview job, and a launch without a project fails. A new protocol log session must also finish
 * the previous session's log file. The first test adds a hand-made Launch to the launch manager
 * and removes it at the end. createLogger runs the logger factory on a thread of its own and waits
 * for it to end.
 */
package com.nokia.wrt.chromium.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.chromium.debug.core.LaunchUtils;
import com.nokia.wrt.chromium.debug.core.internal.model.WRTWorkspaceBridge;
import com.nokia.wrt.chromium.debug.ui.internal.WrtConnectionLoggerFactory;
import com.nokia.wrt.preview.Messages;

import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Arrays;

import org.chromium.debug.core.model.DebugTargetImpl;
import org.chromium.sdk.ConnectionLogger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.junit.jupiter.api.Test;

/** Debug launches: one live session at a time; otherwise a validated local preview in debug mode. */
class DebugLaunchTest {

	@Test
	void aSecondSessionIsRefusedWhileTheFirstIsLive() throws Exception {
		IProject project = Fixture.project("dbgApp", "dev@example.com");
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// Creates and saves a configuration of the launch type that has only the project attribute
		// set.
		ILaunchConfigurationWorkingCopy copy = manager.getLaunchConfigurationType(LaunchUtils.LAUNCH_CONFIG_ID)
				.newInstance(null, manager.generateLaunchConfigurationName("dbgApp"));
		copy.setAttribute(LaunchUtils.PROJECT_ATTR, project.getName());
		ILaunchConfiguration config = copy.doSave();

		// a live debug session on the simulator's address and port
		ILaunch first = new Launch(config, ILaunchManager.DEBUG_MODE, null);
		// The launch, its target and its registration with the manager form the state that the
		// second launch is checked against.
		DebugTargetImpl target = new DebugTargetImpl(first, new WRTWorkspaceBridge.Factory());
		first.addDebugTarget(target);
		manager.addLaunch(first);
		try {
			// launch is called directly and must throw a CoreException carrying the one-session
			// message.
			CoreException refused = assertThrows(CoreException.class, () -> config.launch(ILaunchManager.DEBUG_MODE, null));
			assertTrue(refused.getMessage().contains("Only one web app can be debugged at a time"), refused.getMessage());
		} finally {
			// Disconnecting in finally ends the session even if the assertion fails, and the
			// launch below relies on that.
			target.setDisconnected(true);
		}

		// the first session has ended: the project is validated and previewed locally in debug mode
		Fixture.runAndWaitForJob(Messages.PreviewSimulatorActionDelegate_JobName,
				() -> config.launch(ILaunchManager.DEBUG_MODE, null), 120000);
		assertTrue(Fixture.waitFor(() -> !Fixture.simulatorLines("showing 'dbgApp'").isEmpty(), 60000),
				Fixture.simulatorLines("dbgApp").toString());
		// The local preview leaves a .localpreview.wgt package in the project's .preview folder.
		assertTrue(project.getFolder(".preview").getFile(".localpreview.wgt").exists());
		// no debug target was attached: only the first launch is left
		assertFalse(Arrays.stream(manager.getLaunches())
				.anyMatch(l -> l != first && config.equals(l.getLaunchConfiguration())));
		// Removed here because it was added by hand; otherwise it would stay in the manager for
		// later tests.
		manager.removeLaunch(first);
	}

	@Test
	void aNewProtocolLogSessionClosesTheLastSessionsFile() throws Exception {
		IProject project = Fixture.project("protocolLogApp", "dev@example.com");
		ConnectionLogger logger = createLogger(project);
		// The logger wraps an in-memory writer, and text written through the wrapper is expected
		// to reach the session's file in dbg-protocol.
		ConnectionLogger.LoggableWriter writer = logger.wrapWriter(new ConnectionLogger.LoggableWriter() {
			private final Writer sent = new StringWriter();

			@Override
			public Writer getWriter() {
				return sent;
			}

			@Override
			public void markSeparatorForLog() {
			}
		});
		writer.getWriter().write("attach index.html\n");
		writer.markSeparatorForLog();
		// Taken before the next session starts, and files[0] is read as this session's file.
		IResource[] files = project.getFolder("dbg-protocol").members();
		Thread.sleep(1100); // the next session's file is named after a later second
		// The second logger is created only for its effect on the first file, which must then hold
		// the written text and end with the closing protocolLog tag.
		createLogger(project);
		String log = Files.readString(files[0].getLocation().toFile().toPath());
		assertTrue(log.contains("attach index.html") && log.trim().endsWith("</protocolLog>"), log);
	}

	/** The logger as a debug launch gets it, asked for off the UI thread, which the factory's job needs. */
	private static ConnectionLogger createLogger(IProject project) throws Exception {
		// The one-element array lets the thread hand the logger back; seeing the thread end gives
		// this thread a happens-before edge, so the read sees the stored value.
		ConnectionLogger[] logger = new ConnectionLogger[1];
		Thread thread = new Thread(() -> logger[0] = new WrtConnectionLoggerFactory().createLogger(project, null));
		thread.start();
		assertTrue(Fixture.waitFor(() -> !thread.isAlive(), 30000));
		return logger[0];
	}

	@Test
	void aLaunchWithoutAProjectIsRefusedWithItsMessage() throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// No project attribute is set, so a run-mode launch must fail with the invalid project
		// message.
		ILaunchConfiguration config = manager.getLaunchConfigurationType(LaunchUtils.LAUNCH_CONFIG_ID)
				.newInstance(null, manager.generateLaunchConfigurationName("noProject")).doSave();

		CoreException refused = assertThrows(CoreException.class, () -> config.launch(ILaunchManager.RUN_MODE, null));
		assertTrue(refused.getMessage().contains("Invalid Web Runtime project"), refused.getMessage());
	}
}
