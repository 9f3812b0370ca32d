package com.nokia.wrt.s40;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Loads all MWL libraries available in the jsdt bundle
 */
public class MWLLibLoader {

    private static final String	LIB_BUNDLE	= "com.nokia.wrt.jsdt";

    private static final String	PREFIX_PATH	= "/libraries/s40/";

    private String[]	runtimeVersions;	// supported runtime versions
        	// equivalent to the name of the directories
        	// with the libraries

    public MWLLibLoader() {
        // The bundle is scanned once here, so versions added to the bundle later are not seen by
        // this instance.
        loadLibraries();
    }

    /**
     * Load the libraries (subdirectory of libraries/s40/version for example
     * libraries/s40/2.0/)
     * 
     */
    @SuppressWarnings("unchecked")
	private void loadLibraries() {
        // Stays empty when the bundle is absent, so runtimeVersions becomes a zero-length array
        // rather than null.
        List<String> versions = new ArrayList<String>(0);

        Bundle bundle = Platform.getBundle(LIB_BUNDLE);

        if (bundle != null) {
            Enumeration<String> paths = bundle.getEntryPaths(PREFIX_PATH);

            while (paths.hasMoreElements()) {
                String path = paths.nextElement();
                // Directory entries end with "/". OSGi entry paths carry no leading "/", which is
                // why the prefix length is reduced by one: "libraries/s40/2.0/" yields "2.0".
                if (!path.startsWith(".") && path.endsWith("/")) {// if it's a directory finish path with /
                    // suppose mwl is just a directory name
                    String version = path.substring(PREFIX_PATH.length() - 1,
                            path.length() - 1);
                    // make sure both js files exist
                    URL mwlURL = bundle.getEntry(path + "mwl.js");
                    URL widgetURL = bundle.getEntry(path + "widget.js");

                    // A directory counts as a runtime version only when both mwl.js and widget.js
                    // are present.
                    if (mwlURL != null && widgetURL != null) {
                        versions.add(version); // we found a directory with 2 js
                        // files
                    }

                }
            }
        }
        // sort library
        Collections.sort(versions);

        // set and convert to String[]
        runtimeVersions = new String[versions.size()];
        versions.toArray(runtimeVersions);
    }

    /**
     * Return a list of available runtime versions
     */
    String[] getRuntimeVersions() {
        // Callers get this instance's own array, so any change they make to it is seen by later
        // callers.
        return runtimeVersions;
    }

    /**
     * Get the source library equivalent of mwl.js
     * 
     * @param version
     *        , the version of the runtime libraries (ex. 2.0)
     * @return source library or null if not found
     */
    URL getSourceLibraryforVersion(String version) {
        URL libURL = null;

        Bundle bundle = Platform.getBundle(LIB_BUNDLE);
        if (bundle != null) {
            // The version is not checked against the scanned list here. For "2.0" this looks up
            // "/libraries/s40/2.0/mwl_src.js".
            String lib = PREFIX_PATH + version + "/mwl_src" + ".js";
            libURL = bundle.getEntry(lib);
        }
        return libURL;
    }
}
