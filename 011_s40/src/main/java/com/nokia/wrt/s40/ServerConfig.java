package com.nokia.wrt.s40;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;

/**
 * This class initializes S40 developer widget server properties.
 * 
 */
public class ServerConfig {
  private final static String DEFAULT_LOCATION = "Rest of the World";

  private final static String LOCATION_CHINA = "China";

  private final static String CONFIG_FILE = "server.conf";

  private static ServerConfig instance;

  private Properties servProperties;

  private ServerConfig() {}

  /**
   * Created on the first call and reused afterwards. Nothing is read from disk until initialize()
   * or one of the getters runs.
   */
  public static ServerConfig getInstance() {
    if (null == instance) {
      instance = new ServerConfig();
    }
    return instance;
  }

  /**
   * This method configures the WAM details.
   */
  public void initialize() {
    // server.conf sits in the installation directory, so every workspace started from this install
    // shares it.
    File servConfFile = getDefaultServerConfigFile();
    // Configure System Properties only if user is loading for the first time.
    if (servConfFile.exists()) {
      // An existing file wins over system properties. Only keys that are missing or blank are
      // filled in afterwards.
      loadConfig(servConfFile);
    } else {
      servProperties = new Properties();
      // On empty properties geo.productionHost is always missing, so this returns true and the
      // file is always created on the first run.
      if (checkAndUpdateProperties(servProperties)) {
        persistConfigFilewithSysProperties(servConfFile);
      }
    }
  }

  /**
   * This methode persist the server.conf file
   */
  private void persistConfigFilewithSysProperties(File servConfFile) {
    OutputStream os = null;
    try {
      os = new FileOutputStream(servConfFile);
      servProperties.store(os, "S40 Server configuration");
    } catch (FileNotFoundException e) {
      Activator.log(e);
    } catch (IOException e) {
      Activator.log(e);
    } finally {
      try {
        if (os != null) {
          os.close();
        }
      } catch (IOException e) {
        Activator.log(e);
      }
    }
  }

  /**
   * This method loads the server configuration properties from the server.conf file
   * 
   * @param servConfFile
   */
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
      try {
        if (fis != null) {
          fis.close();
        }
      } catch (IOException e) {
        Activator.log(e);
      }
    }
    // This runs even if loading failed; the properties are then empty and get rebuilt. The file is
    // rewritten only when a value was added.
    if (checkAndUpdateProperties(servProperties)) {
      persistConfigFilewithSysProperties(servConfFile);
    }
  }

  /**
   * This method checks the uploadHost and visionServer related system properties and set their
   * values to proeprties
   * 
   * @param properties
   * @return true if any property was updated
   */
  private boolean checkAndUpdateProperties(Properties properties) {
    // Get the server details from the geo properties
    boolean propertyUpdated = false;
    String geowamhost = properties.getProperty("geo.uploadHost");
    String geovisionServer = properties.getProperty("geo.visionServer");
    // System properties are consulted only when either geo value is absent or blank. Two non-blank
    // geo values from the file are never overridden.
    if (geowamhost == null || geowamhost.trim().length() == 0 || geovisionServer == null
        || geovisionServer.trim().length() == 0) {
      
      // Get the server details from the system properties 
      String wamhost = System.getProperty("uploadHost");
      String visionServer = System.getProperty("visionServer");
  
      // Both system properties must be non-blank. Otherwise nothing is stored, so a half-set pair
      // never reaches the file.
      if (wamhost != null && wamhost.trim().length() != 0 && visionServer != null
          && visionServer.trim().length() != 0) {
        properties.setProperty("geo.visionServer", visionServer);
        properties.setProperty("geo.uploadHost", wamhost);
  
        // The location is derived from the host suffix. For example, "upload.example.com" gives
        // DEFAULT_LOCATION, and any other ending gives LOCATION_CHINA.
        if (wamhost.endsWith(".com")) {
          properties.setProperty("geo.location", DEFAULT_LOCATION);
        } else {
          properties.setProperty("geo.location", LOCATION_CHINA);
        }
        propertyUpdated = true;
      }
      
    }
    
    String geoProdHost = properties.getProperty("geo.productionHost");
    // Filled independently of the upload/vision pair, so it is set even when neither system
    // property is given.
    if (geoProdHost == null || geoProdHost.trim().length() == 0) {
    	// -DproductionHost points a first run at a local stand-in; the literal default otherwise.
    	String defProdHost = System.getProperty("productionHost", S40Messages.Def_Production_Host);
    	
    	properties.setProperty("geo.productionHost", defProdHost);
    	propertyUpdated = true;
    }
    
    return propertyUpdated;
  } 

  /**
   * This method returns the server configuration file
   * 
   * @return
   */
  private File getDefaultServerConfigFile() {
    // getFile() yields only the path part of the install location URL.
    String installPath = Platform.getInstallLocation().getURL().getFile();
    return new File(installPath, CONFIG_FILE);
  }

  /**
   * This method returns the WAM host URL
   * 
   * @return
   */
  String getWAMHost() {
    // initialize() always assigns servProperties, so the getters cannot dereference null. They
    // return null when the key is absent.
    if (servProperties == null) {
      initialize();
    }
    return servProperties.getProperty("geo.uploadHost");
  }

  /**
   * This method returns the ovi vision server URL
   * 
   * @return
   */
  String getVisionServer() {
    if (servProperties == null) {
      initialize();
    }
    return servProperties.getProperty("geo.visionServer");
  }

  /**
   * This method returns the WAM server geo location
   * 
   * @return
   */
  String getLocation() {
    if (servProperties == null) {
      initialize();
    }
    return servProperties.getProperty("geo.location");
  }
  
  
  /**
   * This method's returns the production WAM host.
   * 
   * @return
   */
  public String getProductionWAMHost() {
	if (servProperties == null) {
      initialize();
    }
    return servProperties.getProperty("geo.productionHost");
  }
}
