package com.nokia.wrt.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.preview.PreviewSimulator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * Preview in the simulator stand-in, then its ResourceMonitor requests: the IDE repackages,
 * compares with the previewed package and answers NoChange, FilesModified or InvalidApp.
 */
class LiveReloadTest {

    private static final String CONFIG = "<widget xmlns=\"http://www.w3.org/ns/widgets\" "
            + "id=\"http://example.com/reload\" version=\"1.0\"><name>Reload</name></widget>";

    @Test
    void simulatorIsAnsweredWhetherTheAppChanged() throws Exception {
        assertTrue(PreviewSimulator.getSimulatorProgram().isFile(), "simulator stand-in not found");
        Path log = Paths.get(System.getenv("WRT_SIM_LOG"));
        IProject project = TestProjects.create("reload", TestProjects.WRT, TestProjects.TEST_TYPE);
        TestProjects.write(project, "config.xml", CONFIG);
        TestProjects.write(project, "index.html", "<html><body>one</body></html>");

        new Thread(() -> ProjectTypeRepository.getInstance().getProjecType(project).getPreviewHandler()
                .handlePreview(project, new NullProgressMonitor())).start();
        assertTrue(TestProjects.waitUntil(() -> RecordingPreviewHandler.answered == project),
                "no LocalPreview answer");
        assertTrue(TestProjects.waitUntil(() -> logHas(log, "resource monitor: NoChange")));

        TestProjects.write(project, "index.html", "<html><body>two</body></html>");
        assertTrue(TestProjects.waitUntil(() -> logHas(log, "changed: index.html")));

        project.getFile("config.xml").delete(true, null);
        assertTrue(TestProjects.waitUntil(() -> logHas(log, "resource monitor: InvalidApp")));
    }

    private static boolean logHas(Path log, String text) {
        try {
            return Files.exists(log) && Files.readString(log).contains(text);
        } catch (IOException e) {
            return false;
        }
    }
}
