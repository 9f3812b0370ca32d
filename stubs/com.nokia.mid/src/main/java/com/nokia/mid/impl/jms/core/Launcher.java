/*
 * Stands in for com.nokia.mid.impl.jms.core.Launcher of the Series 40 phone platform
 * (Nokia-internal), written from the calls of the USB Launcher MIDlet (018_usb). Launching a
 * suite on the phone stand-in is recorded on its standard output (the phone's log): the suite and
 * the launch arguments, e.g. the URL the browser opens.
 */
package com.nokia.mid.impl.jms.core;

import java.util.Enumeration;
import java.util.Hashtable;

public class Launcher {

    private static final Launcher LAUNCHER = new Launcher();

    private Launcher() {
    }

    public static Launcher getLauncher() {
        return LAUNCHER;
    }

    /**
     * @param midletId the id of an installed suite (MIDletSuite.getMIDletId())
     * @param arguments launch arguments, e.g. the URL for the browser
     * @param unused no use known; callers pass null
     * @throws IllegalArgumentException for an unknown id
     * @throws LauncherException when the suite is no longer installed
     */
    public void launchMIDlet(int midletId, Hashtable arguments, Object unused) throws LauncherException {
        MIDletSuite suite = MIDletRegistry.getMIDletRegistry().getSuite(midletId);
        if (suite == null) {
            throw new IllegalArgumentException("no MIDlet suite " + midletId); //$NON-NLS-1$
        }
        if (!suite.exists()) {
            throw new LauncherException(suite.vendor + "/" + suite.name + " is not installed"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        StringBuffer line = new StringBuffer("launch " + suite.vendor + "/" + suite.name); //$NON-NLS-1$ //$NON-NLS-2$
        for (Enumeration keys = arguments.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            line.append(' ').append(key).append('=').append(arguments.get(key));
        }
        System.out.println(line);
    }
}
