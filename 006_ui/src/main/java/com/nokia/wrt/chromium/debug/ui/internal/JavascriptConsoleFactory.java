/*
 * Routes Javascript console output from the Chromium SDK's ConsoleProcessor into one Eclipse
 * message console, which is created the first time output arrives. initialize installs a Handler
 * as the output sink and registers a launch listener, and terminate removes both. The listener
 * tracks the latest debug-mode WRT launch and caches its source manager and project in static
 * fields. The handler uses these to turn script URLs into project-relative locations, and the
 * project is also stored as a console attribute that JavascriptConsolePatternMatcher reads. All
 * state is static, so the whole workbench shares one console and one current launch.
 */
package com.nokia.wrt.chromium.debug.ui.internal;

import com.nokia.wrt.chromium.debug.core.LaunchUtils;
import com.nokia.wrt.chromium.debug.core.internal.model.SourceManager;

import java.io.IOException;

import org.chromium.sdk.internal.wrt.ConsoleProcessor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class JavascriptConsoleFactory
{
    public static final String CONSOLE_TYPE = "com.nokia.wrt.JavascriptConsole";
    /**
     * Console attribute key under which the current IProject is stored, so that matchers on the
     * console can resolve relative paths.
     */
    public static final String CONSOLE_PROJECT_ATTR = "com.nokia.wrt.console.project";

    static private MessageConsole console;
    static private MessageConsoleStream stream;
    static private Handler handler;
    /**
     * Most recent WRT debug launch. A newer launch replaces it, and removing this launch clears it
     * together with the cached source manager and project.
     */
    static private ILaunch currentLaunch;
    static private SourceManager currentSourceManager;
    static private IProject currentProject;

    private static ILaunchListener launchListener = new ILaunchListener()
    {
        @Override
        public void launchAdded(ILaunch launch)
        {
            // Run and other launch modes are ignored, so only debug sessions take over the
            // console.
            if (!ILaunchManager.DEBUG_MODE.equals(launch.getLaunchMode()))
            {
                return;
            }
            if (LaunchUtils.isWRTLaunch(launch))
            {
                currentLaunch = launch;
                // State is refreshed before clearing so the console's project attribute matches
                // the new launch.
                updateCurrentState();
                if (console != null)
                {
                    // Clear console:
                    console.clearConsole();
                }
            }
        }

        @Override
        public void launchChanged(ILaunch launch)
        {
            if (launch == currentLaunch)
            {
                IDebugTarget debugTarget = launch.getDebugTarget();
                // Launch changes include a debug target being attached, so the source manager and
                // project are fetched again here for the tracked launch only.
                currentSourceManager = SourceManager.getSourceManagerForTarget(debugTarget);
                currentProject = LaunchUtils.getProject(launch.getLaunchConfiguration());
            }
        }

        @Override
        public void launchRemoved(ILaunch launch)
        {
            if (launch == currentLaunch)
            {
                currentLaunch = null;
                currentSourceManager = null;
                currentProject = null;
            }
        }
    };

    public static synchronized void initialize()
    {
        // The guard makes repeated initialize calls harmless, because the handler and listener are
        // installed only once.
        if (handler == null)
        {
            handler = new Handler();
            ConsoleProcessor.setConsoleHandler(handler);
            DebugPlugin.getDefault().getLaunchManager().addLaunchListener(launchListener);
        }
    }

    public static synchronized void terminate()
    {
        DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(launchListener);
        ConsoleProcessor.setConsoleHandler(null);
        // Clearing the handler lets a later initialize install everything again; the console and
        // stream fields are kept.
        handler = null;
    }

    private static void updateCurrentState()
    {
        // Precondition: currentLaunch is non-null, which launchAdded ensures just before the call.
        IDebugTarget debugTarget = currentLaunch.getDebugTarget();
        currentSourceManager = SourceManager.getSourceManagerForTarget(debugTarget);
        currentProject = LaunchUtils.getProject(currentLaunch.getLaunchConfiguration());
        if (console != null)
        {
            console.setAttribute(CONSOLE_PROJECT_ATTR,currentProject);
        }
    }

    private static synchronized MessageConsoleStream getStream()
    {
        if (stream == null)
        {
            stream = getConsole().newMessageStream();
            // Each write brings the console to the front so that script output is seen.
            stream.setActivateOnWrite(true);
        }
        return stream;
    }

    private static synchronized MessageConsole getConsole()
    {
        if (console == null)
        {
            console = new MessageConsole("Javascript Console",CONSOLE_TYPE,null,true);
            IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
            consoleManager.addConsoles(new IConsole[] { console });
            // Stores the project known at creation time, which is null if no WRT launch has been
            // seen yet; updateCurrentState overwrites it later.
            console.setAttribute(CONSOLE_PROJECT_ATTR,currentProject);
        }
        return console;
    }

    static class Handler implements ConsoleProcessor.ConsoleHandler
    {
        @Override
        public void print(String text)
        {
            getStream().print(text);
        }

        @Override
        public void println(String text)
        {
            getStream().println(text);
        }

        @Override
        public void println()
        {
            getStream().println();
        }

        @Override
        public void printScriptNameForUrl(String url,long lineNumber)
        {
            if (url == null)
            {
                return;
            }
            // Without a current source manager nothing is printed, not even the raw URL.
            if (currentSourceManager != null)
            {
                IFile file = currentSourceManager.findScriptURL(url);
                StringBuilder builder = new StringBuilder();
                builder.append('(');
                if (file != null)
                {
                    builder.append(file.getProjectRelativePath());
                } else
                {
                    builder.append(url);
                }
                if (lineNumber > 0)
                {
                    builder.append(':');
                    builder.append(lineNumber);
                }
                builder.append(')');

                print(builder.toString());
                try
                {
                    // print has just created the stream through getStream, so the field is
                    // non-null here. Flushing pushes the text out without waiting for a newline,
                    // and I/O errors are ignored.
                    stream.flush();
                } catch (IOException e)
                {
                }
            }
        }
    }
}
