/*
 * Stands in for com.nokia.mid.impl.jms.core.LauncherException of the Series 40 phone platform
 * (Nokia-internal): a MIDlet could not be launched.
 */
package com.nokia.mid.impl.jms.core;

public class LauncherException extends Exception {

    private static final long serialVersionUID = 1L;

    public LauncherException(String message) {
        super(message);
    }
}
