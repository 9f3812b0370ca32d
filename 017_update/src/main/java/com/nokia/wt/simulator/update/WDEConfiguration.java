package com.nokia.wt.simulator.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

/**
 * Class that handles the management of the server.conf file. The Server configuration is done from here.
 */
public class WDEConfiguration {

    private static final String DEFAULT_LOCATION = "Rest of the World";

    private static final String LOCATION_CHINA = "China";

    private static final String CONFIG_FILE = "server.conf";

    private static WDEConfiguration instance = null;

    private Properties servProperties;

    private WDEConfiguration() {
	initialize();
    }

    /**
     * Method to get the single instance of this class, creating it on first use.
     * 
     * @return returns the instance of the class.
     */
    public static WDEConfiguration getInstatnce() {
	if (instance == null) {
	    instance = new WDEConfiguration();
	}
	return instance;
    }

    /**
     * Method that takes care of the actual initialization of the class. An existing server.conf file
     * in the install location is loaded; otherwise the required properties are taken from the system
     * properties and written to a new server.conf file.
     */
    public void initialize() {
	// read the server conf file.
	File servConfFile = getDefaultServerConfigFile();
	// An existing file is loaded and completed. Otherwise the properties start empty and a new
	// file is written only when something was filled in.
	if (servConfFile.exists()) {
	    loadConfig(servConfFile);
	} else {
	    // checking whether property file required properties are
	    // available.
	    servProperties = new Properties();
	    if (checkAndUpdateProperties(servProperties)) {
		persistConfigFilewithSysProperties(servConfFile);
	    }
	}
    }

    private void loadConfig(File servConfFile) {
	servProperties = new Properties();
	FileInputStream fis = null;
	try {
	    fis = new FileInputStream(servConfFile);
	    servProperties.load(fis);
	} catch (FileNotFoundException e) {
	    Activator.log(e);
	} catch (IOException e) {
	    Activator.log(e);
	} finally {
	    if (fis != null) {
		try {
		    fis.close();
		} catch (IOException e) {
		    Activator.log(e);

		}
	    }
	}

	// checking whether property file required properties are available.
	if (checkAndUpdateProperties(servProperties)) {
	    persistConfigFilewithSysProperties(servConfFile);
	}
    }

    private void persistConfigFilewithSysProperties(File servConfFile) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(servConfFile);
            // store writes every entry again with this header and a timestamp, so comments in the
            // old file are not kept.
            servProperties.store(os, "S40 Server configuration");
        } catch (FileNotFoundException e) {
            Activator.log(e);
        } catch (IOException e) {
            Activator.log(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Activator.log(e);
                }
            }
        }
    }

    /**
     * Method to get the server config file from the eclipse install location.
     * 
     * @return the file object
     */
    private File getDefaultServerConfigFile() {
	// The file lives directly under the file path of the Eclipse install location URL.
	String installPath = Platform.getInstallLocation().getURL().getFile();
	return new File(installPath, CONFIG_FILE);
    }

    /**
     * Method that makes sure that necessary attributes are present in the server.conf file. <br>
     * <b>Most importantly host names. </b>
     * 
     * @param properties the properties to check and complete
     * @return true if the properties should be written back to the file
     */
    private boolean checkAndUpdateProperties(Properties properties) {
	boolean propertyUpdated = false;
	// falling back to system properties for the upload host and vision server
	String geowamhost = properties.getProperty("geo.uploadHost");
	String geovisionServer = properties.getProperty("geo.visionServer");
	// The two geo hosts are replaced together when either one is missing or blank. This happens
	// only when both system properties are non-blank. Otherwise nothing here changes.
	if (geowamhost == null || geowamhost.trim().length() == 0 || geovisionServer == null
		|| geovisionServer.trim().length() == 0) {
	    String wamhost = System.getProperty("uploadHost");
	    String visionServer = System.getProperty("visionServer");
	    if (wamhost != null && wamhost.trim().length() != 0 && visionServer != null
		    && visionServer.trim().length() != 0) {
		properties.setProperty("geo.visionServer", visionServer);
		properties.setProperty("geo.uploadHost", wamhost);
		// The location follows the upload host suffix. For example, "upload.example.com" gives
		// "Rest of the World" and "upload.example.cn" gives "China".
		if (wamhost.endsWith(".com")) {
		    properties.setProperty("geo.location", DEFAULT_LOCATION);
		} else {
		    properties.setProperty("geo.location", LOCATION_CHINA);
		}
		propertyUpdated = true;

	    }
	}
	// choosing default static value for production host
	String geoProdHost = properties.getProperty("geo.productionHost");
	if (geoProdHost == null || geoProdHost.trim().length() == 0) {
	    // -DproductionHost points a first run at a local stand-in; the literal default otherwise.
	    String defProdHost = System.getProperty("productionHost", Messages.getString("Def_Production_Host"));
	    if (defProdHost != null && defProdHost.trim().length() > 0) {
		properties.setProperty("geo.productionHost", defProdHost);
	    }
	    // The flag is set even when no default production host is found. The file is then
	    // rewritten on every start while the key stays missing.
	    propertyUpdated = true;
	}
	return propertyUpdated;
    }
}
