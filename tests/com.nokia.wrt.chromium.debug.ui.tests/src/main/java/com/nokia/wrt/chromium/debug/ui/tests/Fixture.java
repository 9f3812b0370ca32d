package com.nokia.wrt.chromium.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.deploy.UploadConstants;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.s40.S40Messages;
import com.nokia.wrt.s40.ServerConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The stand-in servers (stubs/servers: web app manager, vision host, external-IP echo) on a free
 * port, the IDE's host settings pointed at them as on a first start, Series 40 web app projects,
 * and waiting while the UI runs.
 */
final class Fixture {

	static String host;
	static Path root;
	private static Process server;

	private Fixture() {
	}

	/** Starts the servers once; sets the host settings and writes server.conf afresh from them. */
	static synchronized void startServers() throws Exception {
		if (server != null) {
			return;
		}
		// beside the simulator's log in the build folder, emptied on each run
		root = Paths.get(System.getenv("WRT_SIM_LOG")).resolveSibling("wam-server");
		if (Files.exists(root)) {
			Files.walk(root).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		Files.createDirectories(root);
		Path portFile = root.resolve("port");
		server = new ProcessBuilder("python3", System.getProperty("wrt.stubServer"), "--root", root.toString(),
				"--port-file", portFile.toString()).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		assertTrue(waitFor(() -> Files.exists(portFile), 20000), "the stand-in server did not start");
		host = "127.0.0.1:" + Files.readString(portFile).trim();
		System.setProperty("uploadHost", host);
		System.setProperty("visionServer", host);
		System.setProperty("productionHost", host);
		System.setProperty("com.nokia.wrt.s40.externalIpURL", "http://" + host + "/ip/");
		// server.conf is filled from the settings only when it is new, as on an IDE's first start
		Files.deleteIfExists(Paths.get(Platform.getInstallLocation().getURL().getFile(), "server.conf"));
		ServerConfig.getInstance().initialize();
	}

	/** The stand-in's log of uploads and updates ("upload ID files=..." / "update ID files=... deleted=..."). */
	static List<String> requests() throws IOException {
		Path log = root.resolve("webapps/requests.log");
		return Files.exists(log) ? Files.readAllLines(log) : new ArrayList<String>();
	}

	/** The folder the stand-in keeps the uploaded project's files in. */
	static Path storedApp(IProject project) throws CoreException {
		String base = project.getPersistentProperty(UploadConstants.BASE_URL_PROPERTY);
		return root.resolve("webapps/apps").resolve(new File(base).getName());
	}

	/** A new Series 40 web app project with config.xml (author e-mail given), index.html, icon.png and the given files. */
	static IProject project(String name, String email, String... files) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project = ProjectTypeRepository.getInstance().getProjectType("S40 1.x").getProjectCreationDelegate()
				.createProject(name, null);
		write(project.getFile("config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<widget xmlns=\"http://www.w3.org/ns/widgets\" id=\"http://example.com/" + name + "\" version=\"1.0\">\n"
				+ "  <name short=\"" + name + "\">" + name + "</name>\n"
				+ "  <author email=\"" + email + "\">Dev</author>\n"
				+ "  <icon src=\"icon.png\"/>\n  <content src=\"index.html\"/>\n"
				+ "  <feature name=\"nokia://s40.nokia.com/SAWRT/1.0\" required=\"true\"/>\n</widget>\n");
		write(project.getFile("index.html"),
				"<!DOCTYPE html>\n<html>\n<head>\n<title>App</title>\n</head>\n<body>Hello</body>\n</html>\n");
		write(project.getFile("icon.png"), "png");
		for (int i = 0; i < files.length; i += 2) {
			write(project.getFile(files[i]), files[i + 1]);
		}
		return project;
	}

	static void write(IFile file, String content) throws CoreException {
		mkdirs(file.getParent());
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	private static void mkdirs(IContainer container) throws CoreException {
		if (container instanceof IFolder && !container.exists()) {
			mkdirs(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	/** Runs the Upload command on the project as its menu item does, and waits for the upload job. */
	static void upload(IProject project) throws Exception {
		runAndWaitForJob(S40Messages.UploadJobName, () -> execute("com.nokia.wrt.s40.upload", project), 120000);
	}

	/** Runs a command with the resource selected. */
	static void execute(String commandId, IResource selected) throws Exception {
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		IEvaluationContext context = handlers.createContextSnapshot(false);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(selected));
		handlers.executeCommandInContext(new ParameterizedCommand(commands.getCommand(commandId), null), null, context);
	}

	interface Action {
		void run() throws Exception;
	}

	/** Runs the action, then the UI until a job of the given name has ended. */
	static void runAndWaitForJob(String jobName, Action action, long millis) throws Exception {
		boolean[] done = new boolean[1];
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (jobName.equals(event.getJob().getName())) {
					done[0] = true;
				}
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try {
			action.run();
			assertTrue(waitFor(() -> done[0], millis), "job '" + jobName + "' did not end");
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
	}

	/** Runs the UI event loop until the condition holds or the time is up; returns the condition. */
	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(50);
			}
		}
		return condition.getAsBoolean();
	}

	/** The simulator stand-in's log lines containing the text. */
	static List<String> simulatorLines(String text) {
		List<String> lines = new ArrayList<String>();
		try {
			Path log = Paths.get(System.getenv("WRT_SIM_LOG"));
			if (Files.exists(log)) {
				for (String line : Files.readAllLines(log)) {
					if (line.contains(text)) {
						lines.add(line);
					}
				}
			}
		} catch (IOException e) {
			// not written yet
		}
		return lines;
	}
}
