package com.nokia.wrt.chromium.debug.ui.internal;

import org.eclipse.ui.IStartup;

/**
 * Registers the Javascript console's handler at workbench start, so console output of a debugged
 * web app is shown even before any other class of this bundle has been used.
 */
public class JavascriptConsoleStartup implements IStartup
{
    @Override
    public void earlyStartup()
    {
        JavascriptConsoleFactory.initialize();
    }
}
