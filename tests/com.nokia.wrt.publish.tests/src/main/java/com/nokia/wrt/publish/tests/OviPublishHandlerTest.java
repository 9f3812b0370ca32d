/*
 * Runs the publish command and checks the address it opens externally by making the external
 * browser a script shipped in this test bundle. The browser preferences define one external
 * browser that calls the script with a record file and the URL. The test then waits for that file
 * and compares its content.
 */
package com.nokia.wrt.publish.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

class OviPublishHandlerTest {

    @Test
    void publishOpensThePortalInTheExternalBrowser() throws Exception {
        File script = new File(FileLocator.toFileURL(Platform.getBundle("com.nokia.wrt.publish.tests")
                .getEntry("data/record-url.sh")).getPath());
        // A unique temporary name is taken and the file removed, so the file's appearing later
        // shows that the script ran.
        File record = File.createTempFile("browser", ".txt");
        record.delete();
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser");
        prefs.put("browsers", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><web-browsers current=\"0\">"
                + "<external name=\"recorder\" location=\"" + script + "\" parameters=\"" + record
                + " %URL%\"/></web-browsers>");
        prefs.putInt("browser-choice", 1);
        prefs.flush();

        PlatformUI.getWorkbench().getService(IHandlerService.class)
                .executeCommand("com.nokia.wrt.publish.ovi.publishCommand", null);

        // UI events are dispatched while polling every 50 ms for up to 20 s; if the file never
        // appears, readString throws instead of the assertion failing.
        long end = System.currentTimeMillis() + 20000;
        while (!record.exists() && System.currentTimeMillis() < end) {
            Display.getCurrent().readAndDispatch();
            Thread.sleep(50);
        }
        assertEquals("http://portal.example/", Files.readString(record.toPath()).trim());
    }
}
