package com.nokia.wrt.s40.deploy.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.s40.ServerConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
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
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The stand-ins the deployment jobs talk to, started once: the servers (web app manager, URL
 * shortener) on a free port with the IDE's settings pointed at them as on a first start; the
 * Bluetooth phone (launcher installed) on BlueCove's emulated radio; the USB phone (no launcher
 * yet) on its pseudo-terminal cable. Also projects, the deploy command, widgets, waiting.
 */
final class Phones {

	static final String BT_PHONE = "Nokia BT Phone";

	static final String USB_PHONE = "Nokia 6303";

	static String host;

	static Path root;

	static Path btPhone;

	static Path usbPhone;

	private static final List<Process> PROCESSES = new ArrayList<Process>();

	private Phones() {
	}

	static synchronized void start() throws Exception {
		if (host != null) {
			return;
		}
		root = Paths.get(System.getProperty("wrt.deployTests"));
		if (Files.exists(root)) {
			Files.walk(root).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		Files.createDirectories(root);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> PROCESSES.forEach(Process::destroy)));

		Path portFile = root.resolve("server.port");
		start("servers", "python3", System.getProperty("wrt.stubServer"), "--root", root.resolve("servers").toString(),
				"--port-file", portFile.toString());
		assertTrue(waitFor(() -> Files.exists(portFile), 20000), "the stand-in server did not start");
		host = "127.0.0.1:" + Files.readString(portFile).trim();
		System.setProperty("uploadHost", host);
		System.setProperty("visionServer", host);
		System.setProperty("productionHost", host);
		System.setProperty("com.nokia.wrt.s40.urlShortenerURL", "http://" + host + "/urlshortener/v1/url");
		// server.conf is filled from the settings only when it is new, as on an IDE's first start
		Files.deleteIfExists(Paths.get(Platform.getInstallLocation().getURL().getFile(), "server.conf"));
		ServerConfig.getInstance().initialize();

		String radio;
		try (ServerSocket free = new ServerSocket(0)) {
			radio = String.valueOf(free.getLocalPort());
		}
		btPhone = root.resolve("bt-phone");
		start("bt-phone", java(), "-jar", System.getProperty("wrt.btPhone"), "--dir", btPhone.toString(), "--name", BT_PHONE,
				"--port", radio, "--launcher");
		assertTrue(waitFor(() -> log(btPhone).contains("Bluetooth Launcher running"), 30000),
				"the Bluetooth phone stand-in did not start");
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		System.setProperty("bluecove.emu.rmiRegistryPort", radio);

		usbPhone = root.resolve("usb-phone");
		start("usb-phone", java(), "-jar", System.getProperty("wrt.usbPhone"), "--dir", usbPhone.toString(), "--name", USB_PHONE,
				"--devices", System.getProperty("com.nokia.wrt.s40.usbDevices"));
		assertTrue(waitFor(() -> log(usbPhone).contains(USB_PHONE + " connected"), 30000),
				"the USB phone stand-in did not start");
		// RXTX opens only the ports it knows: the PC's end of the phone's cable (read before RXTX's first use)
		System.setProperty("gnu.io.rxtx.SerialPorts", usbPhone.resolve("pc-port").toRealPath().toString());
	}

	/** Starts a stand-in; its output goes to ROOT/NAME.out. */
	private static void start(String name, String... command) throws IOException {
		File out = root.resolve(name + ".out").toFile();
		PROCESSES.add(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start());
	}

	private static String java() {
		return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	}

	/** What the phone stand-in logged so far. */
	static String log(Path phone) {
		try {
			Path log = phone.resolve("phone.log");
			return Files.exists(log) ? Files.readString(log) : "";
		} catch (IOException e) {
			return "";
		}
	}

	static IPreferenceStore preferences() {
		return com.nokia.wrt.Activator.getDefault().getPreferenceStore();
	}

	/** A new Series 40 web app project with config.xml, index.html and icon.png. */
	static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project = ProjectTypeRepository.getInstance().getProjectType("S40 1.x").getProjectCreationDelegate()
				.createProject(name, null);
		write(project.getFile("config.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<widget xmlns=\"http://www.w3.org/ns/widgets\" id=\"http://example.com/" + name + "\" version=\"1.0\">\n"
				+ "  <name short=\"" + name + "\">" + name + "</name>\n"
				+ "  <author email=\"dev@example.com\">Dev</author>\n"
				+ "  <icon src=\"icon.png\"/>\n  <content src=\"index.html\"/>\n"
				+ "  <feature name=\"nokia://s40.nokia.com/SAWRT/1.0\" required=\"true\"/>\n</widget>\n");
		write(project.getFile("index.html"),
				"<!DOCTYPE html>\n<html>\n<head>\n<title>App</title>\n</head>\n<body>Hello</body>\n</html>\n");
		write(project.getFile("icon.png"), "png");
		return project;
	}

	private static void write(IFile file, String content) throws CoreException {
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
	}

	/** Runs the Deploy Web App command on the project as its menu item does, and waits for its job. */
	static void deploy(IProject project) throws Exception {
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		IEvaluationContext context = handlers.createContextSnapshot(false);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(project));
		Object job = handlers.executeCommandInContext(
				new ParameterizedCommand(commands.getCommand("com.nokia.wrt.deploy"), null), null, context);
		assertTrue(job instanceof Job, "the deploy command scheduled no job");
		assertTrue(waitFor(() -> ((Job) job).getResult() != null, 180000), "the deploy job did not end");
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

	/** The open shell of that title, or null. */
	static Shell shell(String title) {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/** The first control of that type (and, for buttons, that label without '&') under the parent. */
	static <T extends Control> T find(Composite parent, Class<T> type, String label) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (label == null
					|| child instanceof Button && label.equals(((Button) child).getText().replace("&", "")))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Answers the dialog of that title, when it opens within 30 s, with the button of that label;
	 * the texts of its labels go to the consumer first (may be null).
	 */
	static void answer(String title, String button, java.util.function.Consumer<String> text) {
		Display display = Display.getCurrent();
		int[] tries = { 300 };
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			Shell shell = shell(title);
			if (shell != null) {
				if (text != null) {
					StringBuilder labels = new StringBuilder();
					collectLabels(shell, labels);
					text.accept(labels.toString().trim());
				}
				press(find(shell, Button.class, button));
			} else if (--tries[0] > 0) {
				display.timerExec(100, poll[0]);
			}
		};
		display.timerExec(100, poll[0]);
	}

	private static void collectLabels(Composite parent, StringBuilder labels) {
		for (Control child : parent.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.Label) {
				labels.append(((org.eclipse.swt.widgets.Label) child).getText()).append('\n');
			} else if (child instanceof Composite) {
				collectLabels((Composite) child, labels);
			}
		}
	}

	/** Presses the button as a click does. */
	static void press(Button button) {
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}
}
