/*
 * Provides the designer's shared message console. openConsole and activateConsole both go through
 * getConsole, which keeps the console in a static field. It first reuses a registered console of
 * CONSOLE_TYPE, else creates and registers one, and then asks the manager to show that console.
 */
package com.nokia.wt.designer.console;

import com.nokia.wt.designer.Messages;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/**
 * Creates the designer console once, registered with the console manager under CONSOLE_TYPE (the
 * type the pattern-match listener in plugin.xml is enabled for).
 */
public class ConsoleFactory implements IConsoleFactory {

    public static final String CONSOLE_TYPE = "com.nokia.wt.designer.console"; //$NON-NLS-1$

    private static MessageConsole console;

    public void openConsole() {
        activateConsole();
    }

    /**
     * Synchronized so two callers cannot both find the field empty and register two consoles.
     */
    public static synchronized MessageConsole getConsole() {
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        if (console == null) {
            // If several registered consoles match, the loop keeps the last one it sees.
            for (IConsole c : manager.getConsoles()) {
                if (CONSOLE_TYPE.equals(c.getType()) && c instanceof MessageConsole) {
                    console = (MessageConsole) c;
                }
            }
        }
        if (console == null) {
            console = new MessageConsole(Messages.ConsoleName, CONSOLE_TYPE, null, true);
            manager.addConsoles(new IConsole[] { console });
        }
        return console;
    }

    public static void activateConsole() {
        ConsolePlugin.getDefault().getConsoleManager().showConsoleView(getConsole());
    }
}
