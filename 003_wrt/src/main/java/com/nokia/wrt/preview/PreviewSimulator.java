package com.nokia.wrt.preview;

import com.nokia.wrt.Activator;
import com.nokia.wrt.wdesimchannel.WDESimChannel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Starts the simulator program. It is installed in a "simulator" folder beside the IDE's install
 * folder; the system property com.nokia.wrt.simulator names another program to start instead.
 */
public class PreviewSimulator {

	public static final String SIMULATOR_PROPERTY = "com.nokia.wrt.simulator"; //$NON-NLS-1$

	private static final String SIM_DIR = "simulator"; //$NON-NLS-1$

	private static final String DEBUG_FLAG = "-debug"; //$NON-NLS-1$

	private static final String PORT_FLAG = "-port"; //$NON-NLS-1$

	private static Process process;

	/**
	 * Channel port the running process was given.
	 */
	private static int processPort;

	public static File getSimulatorProgram() {
		String path = System.getProperty(SIMULATOR_PROPERTY);
		if (path != null && path.length() > 0) {
			return new File(path);
		}
		File ideDir = new File(Platform.getInstallLocation().getURL().getPath());
		String exe = "win32".equals(Platform.getOS()) ? SIM_DIR + ".exe" : SIM_DIR; //$NON-NLS-1$ //$NON-NLS-2$
		return new File(new File(ideDir.getParentFile(), SIM_DIR), exe);
	}

	/**
	 * Command line of the simulator: the program, "-port N" while the channel runs, the app to
	 * open when given, and "-debug" when asked. Null when the program is not installed.
	 */
	public static String[] constructAppString(String app, boolean debug) {
		File program = getSimulatorProgram();
		if (!program.isFile()) {
			Activator.log(IStatus.ERROR, NLS.bind(Messages.PreviewSimulator_ErrNotFound, program), null);
			return null;
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(program.getAbsolutePath());
		if (WDESimChannel.isStarted()) {
			cmd.add(PORT_FLAG);
			cmd.add(String.valueOf(WDESimChannel.getServerPort()));
		}
		if (app != null) {
			cmd.add(app);
		}
		if (debug) {
			cmd.add(DEBUG_FLAG);
		}
		return cmd.toArray(new String[cmd.size()]);
	}

	/**
	 * Starts the simulator unless the one started before still runs against the current channel
	 * port. Its output goes to the IDE's standard output.
	 */
	public static synchronized void launchMusketeer(boolean debug) {
		int port = WDESimChannel.getServerPort();
		if (process != null && process.isAlive() && processPort == port) {
			return;
		}
		terminate();
		String[] cmd = constructAppString(null, debug);
		if (cmd == null) {
			return;
		}
		try {
			process = new ProcessBuilder(cmd).inheritIO().start();
			processPort = port;
		} catch (IOException e) {
			Activator.log(IStatus.ERROR, NLS.bind(Messages.PreviewSimulator_ErrStart, cmd[0]), e);
		}
	}

	/**
	 * Ends the simulator this IDE started, if it still runs.
	 */
	public static synchronized void terminate() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}
}
