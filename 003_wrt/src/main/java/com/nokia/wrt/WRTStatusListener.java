package com.nokia.wrt;

import com.nokia.wrt.core.deploy.DeployMessages;
import com.nokia.wrt.core.status.IWRTStatusListener;
import com.nokia.wrt.core.status.WRTStatus;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Writes status lines to a console named after the job kind; one console per name is shared by
 * every listener.
 */
public class WRTStatusListener implements IWRTStatusListener {

    private final MessageConsole console;

    private final MessageConsoleStream stream;

    public WRTStatusListener() {
        this(DeployMessages.getString("WRTStatusListener.ConsoleName")); //$NON-NLS-1$
    }

    protected WRTStatusListener(String consoleName) {
        console = findConsole(consoleName);
        stream = console.newMessageStream();
        ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
    }

    private static synchronized MessageConsole findConsole(String name) {
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        for (IConsole existing : manager.getConsoles()) {
            if (name.equals(existing.getName()) && existing instanceof MessageConsole) {
                return (MessageConsole) existing;
            }
        }
        MessageConsole created = new MessageConsole(name, null);
        manager.addConsoles(new IConsole[] { created });
        return created;
    }

    /**
     * Writes "source: description", or only the description when there is no source.
     */
    public void emitStatus(WRTStatus status) {
        String source = status.getStatusSource();
        String description = status.getStatusDescription();
        if (source == null || source.length() == 0) {
            emitStatus(description);
        } else {
            emitStatus(description == null ? source : source + ": " + description); //$NON-NLS-1$
        }
    }

    public void emitStatus(String msg) {
        stream.println(msg);
    }

    /**
     * Writes one line in the given SWT system color (e.g. SWT.COLOR_RED) and font style.
     */
    public void emitStatusWithColor(String msg, final int swtColor, final int swtFontStyle) {
        final MessageConsoleStream colored = console.newMessageStream();
        if (PlatformUI.isWorkbenchRunning()) {
            final Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(new Runnable() {
                public void run() {
                    // the console view redraws on either change: on the UI thread only
                    colored.setFontStyle(swtFontStyle);
                    colored.setColor(display.getSystemColor(swtColor));
                }
            });
        }
        colored.println(msg);
        try {
            colored.close();
        } catch (java.io.IOException e) {
            Activator.log(e);
        }
    }

    public void close() {
        try {
            stream.close();
        } catch (java.io.IOException e) {
            Activator.log(e);
        }
    }
}
