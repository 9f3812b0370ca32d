/*
 * Stands in for com.nokia.mid.impl.jms.core.MIDletSuite of the Series 40 phone platform
 * (Nokia-internal), written from the calls of the USB Launcher MIDlet (018_usb): an installed
 * suite of the phone stand-in, known by its .jad file.
 */
package com.nokia.mid.impl.jms.core;

import java.io.File;

public class MIDletSuite {

    private final int id;

    final File jad;

    final String vendor;

    final String name;

    MIDletSuite(int id, File jad, String vendor, String name) {
        this.id = id;
        this.jad = jad;
        this.vendor = vendor;
        this.name = name;
    }

    /** @return true while the suite is installed */
    public boolean exists() {
        return jad.isFile();
    }

    public int getMIDletId() {
        return id;
    }
}
