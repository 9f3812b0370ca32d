/*
 * The first test previews a project whose type uses RecordingPreviewHandler and then watches the
 * simulator's log for each answer. The other tests drive WDESimChannel over a plain socket:
 * simulatorClient restarts the channel and connects to its port, and send writes UTF-8 text of
 * newline-ended JSON messages. RecordingPreviewHandler.answered is a static shared across tests
 * and polled with TestProjects.waitUntil. Each test therefore uses its own project, so it
 * recognises its own answer.
 */
package com.nokia.wrt.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.preview.PreviewApp;
import com.nokia.wrt.preview.PreviewSimulator;
import com.nokia.wrt.wdesimchannel.WDESimChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * Preview in the simulator stand-in, then its ResourceMonitor requests: the IDE repackages,
 * compares with the previewed package and answers NoChange, FilesModified or InvalidApp. The
 * channel's framing of messages, with a test client in the simulator's place.
 */
class LiveReloadTest {

    /**
     * Smallest config.xml the preview packages; deleting it later makes the app invalid.
     */
    private static final String CONFIG = "<widget xmlns=\"http://www.w3.org/ns/widgets\" "
            + "id=\"http://example.com/reload\" version=\"1.0\"><name>Reload</name></widget>";

    @Test
    void simulatorIsAnsweredWhetherTheAppChanged() throws Exception {
        // Fails early when the simulator program is missing, rather than timing out below.
        assertTrue(PreviewSimulator.getSimulatorProgram().isFile(), "simulator stand-in not found");
        Path log = Paths.get(System.getenv("WRT_SIM_LOG"));
        IProject project = TestProjects.create("reload", TestProjects.WRT, TestProjects.TEST_TYPE);
        TestProjects.write(project, "config.xml", CONFIG);
        TestProjects.write(project, "index.html", "<html><body>one</body></html>");

        // handlePreview runs on its own thread, so this thread can keep dispatching UI events in
        // waitUntil meanwhile.
        new Thread(() -> ProjectTypeRepository.getInstance().getProjecType(project).getPreviewHandler()
                .handlePreview(project, new NullProgressMonitor())).start();
        assertTrue(TestProjects.waitUntil(() -> RecordingPreviewHandler.answered == project),
                "no LocalPreview answer");
        // The first resource-monitor answer, before any edit, must be NoChange.
        assertTrue(TestProjects.waitUntil(() -> logHas(log, "resource monitor: NoChange")));

        TestProjects.write(project, "index.html", "<html><body>two</body></html>");
        // Editing a file must come back as a change naming that file.
        assertTrue(TestProjects.waitUntil(() -> logHas(log, "changed: index.html")));

        project.getFile("config.xml").delete(true, null);
        // Without config.xml the repackaged app is reported invalid.
        assertTrue(TestProjects.waitUntil(() -> logHas(log, "resource monitor: InvalidApp")));
    }

    @Test
    void aMessageSplitOverTwoReadsIsHandledWhole() throws Exception {
        IProject project = TestProjects.create("splitAnswer", TestProjects.WRT, TestProjects.TEST_TYPE);
        String answer = localPreviewAnswer(project);
        try (Socket client = simulatorClient()) {
            // Splits the answer after 20 characters and pauses so the parts arrive in separate
            // reads; the answer is only recognised if they are joined.
            send(client, answer.substring(0, 20));
            Thread.sleep(500);
            send(client, answer.substring(20));
            assertTrue(TestProjects.waitUntil(() -> RecordingPreviewHandler.answered == project));
        }
    }

    @Test
    void twoMessagesInOneReadAreBothHandled() throws Exception {
        IProject project = TestProjects.create("secondAnswer", TestProjects.WRT, TestProjects.TEST_TYPE);
        try (Socket client = simulatorClient()) {
            // A CloudPreview response and a LocalPreview answer in one write; the second must not
            // be lost after the first is handled.
            send(client, "{\"type\":\"Response\",\"method\":\"CloudPreview\",\"params\":{\"webapp\":\"x\"}}\n"
                    + localPreviewAnswer(project));
            assertTrue(TestProjects.waitUntil(() -> RecordingPreviewHandler.answered == project));
        }
    }

    @Test
    void aLongPreviewRequestReachesTheSimulator() throws Exception {
        // A query of over 2000 characters, which must arrive whole within the one line read below.
        String query = "index.html?q=" + "x".repeat(2000);
        String url = "http://example.com/app/" + query;
        try (Socket client = simulatorClient()) {
            // The Connected message marks the channel connected, which startPreview needs.
            send(client, "{\"type\":\"Connection\",\"method\":\"Connected\"}\n");
            assertTrue(TestProjects.waitUntil(WDESimChannel::isConnected));
            PreviewApp.startPreview(url, url, false);
            // A 20 s read timeout makes a missing request fail the test instead of hanging it.
            client.setSoTimeout(20000);
            String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))
                    .readLine();
            assertTrue(line != null && line.contains(query), line);
        }
        // Lets the channel notice the closed socket so the next test starts disconnected; the
        // result is not asserted.
        TestProjects.waitUntil(() -> !WDESimChannel.isConnected());
    }

    @Test
    void aClosedSimulatorConnectionIsDropped() throws Exception {
        try (Socket client = simulatorClient()) {
            send(client, "{\"type\":\"Connection\",\"method\":\"Connected\"}\n");
            assertTrue(TestProjects.waitUntil(WDESimChannel::isConnected));
        }
        // Closing the client socket alone must make the channel drop the connection.
        assertTrue(TestProjects.waitUntil(() -> !WDESimChannel.isConnected()));
    }

    @Test
    void deletingAnotherProjectLeavesTheChannelRunning() throws Exception {
        IProject other = TestProjects.create("otherApp", TestProjects.WRT);
        try (Socket client = simulatorClient()) {
            send(client, "{\"type\":\"ResourceMonitor\",\"method\":\"GetUpdatedFiles\",\"params\":{\"webapp\":\"/none.wgt\"}}\n");
            // the handler of the request watches the workspace from now on
            Thread.sleep(1000);
            other.delete(true, null);
            assertTrue(WDESimChannel.isStarted());
        }
    }

    /** A client standing for the simulator, on a channel started afresh. */
    private static Socket simulatorClient() throws Exception {
        // Stopping a running channel first gives each test a fresh server, and the connection
        // waits until it reports started.
        if (WDESimChannel.isStarted()) {
            WDESimChannel.getInstance().stopServer();
        }
        WDESimChannel.getInstance().start();
        assertTrue(TestProjects.waitUntil(WDESimChannel::isStarted));
        return new Socket("localhost", WDESimChannel.getServerPort());
    }

    private static String localPreviewAnswer(IProject project) {
        // Only the path is sent; app.wgt need not exist for the answer to be handled.
        String wgt = project.getLocation().append("app.wgt").toString();
        return "{\"type\":\"Response\",\"method\":\"LocalPreview\",\"params\":{\"webapp\":\"" + wgt + "\"}}\n";
    }

    private static void send(Socket client, String text) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * The whole log is reread each call, and a read failure counts as not there yet.
     */
    private static boolean logHas(Path log, String text) {
        try {
            return Files.exists(log) && Files.readString(log).contains(text);
        } catch (IOException e) {
            return false;
        }
    }
}
