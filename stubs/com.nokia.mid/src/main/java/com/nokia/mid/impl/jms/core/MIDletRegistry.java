/*
 * Stands in for com.nokia.mid.impl.jms.core.MIDletRegistry of the Series 40 phone platform
 * (Nokia-internal Java application management), written from the calls of the USB Launcher
 * MIDlet (018_usb). The suites installed on the phone stand-in are the .jad files in the folder
 * "apps" of the folder named by the system property phone.dir.
 */
package com.nokia.mid.impl.jms.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class MIDletRegistry {

    private static final MIDletRegistry REGISTRY = new MIDletRegistry();

    /** Suites handed out so far; a suite's id is its index + 1. */
    private final Vector suites = new Vector();

    private MIDletRegistry() {
    }

    public static MIDletRegistry getMIDletRegistry() {
        return REGISTRY;
    }

    /**
     * @return the installed suite of that vendor and name, or null when none is installed
     */
    public synchronized MIDletSuite findMIDletSuite(String vendor, String name) {
        File[] files = new File(System.getProperty("phone.dir", "."), "apps").listFiles(); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].getName().endsWith(".jad")) { //$NON-NLS-1$
                continue;
            }
            Hashtable jad = readJad(files[i]);
            if (vendor.equals(jad.get("MIDlet-Vendor")) && name.equals(jad.get("MIDlet-Name"))) { //$NON-NLS-1$ //$NON-NLS-2$
                for (int j = 0; j < suites.size(); j++) {
                    MIDletSuite known = (MIDletSuite) suites.elementAt(j);
                    if (known.jad.equals(files[i])) {
                        return known;
                    }
                }
                MIDletSuite suite = new MIDletSuite(suites.size() + 1, files[i], vendor, name);
                suites.addElement(suite);
                return suite;
            }
        }
        return null;
    }

    /** The suite with that id, or null. */
    synchronized MIDletSuite getSuite(int id) {
        return id > 0 && id <= suites.size() ? (MIDletSuite) suites.elementAt(id - 1) : null;
    }

    /** The "Name: value" attributes of a JAD file. */
    static Hashtable readJad(File file) {
        Hashtable attributes = new Hashtable();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")); //$NON-NLS-1$
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        attributes.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // unreadable: no attributes
        }
        return attributes;
    }
}
