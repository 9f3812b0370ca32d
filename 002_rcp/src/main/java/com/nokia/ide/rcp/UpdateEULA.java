/*
 * Tracks which license timestamp and which application version the user last accepted, kept as a
 * serialized Properties object in the configuration area. It compares these against a properties
 * file read from a server. checkForNewEula starts a background job that loads both property sets
 * and seeds the license file. The job downloads new license text when the server timestamp
 * differs, shows the acceptance dialog when the license or the application version has changed,
 * and then persists. The dialog calls updatelocalEULAProperties or resetlocalEULAproperties and
 * then persistEulaProperties, so eulaProperties is shared between the job and the UI thread while
 * the job is blocked in createDialog.
 */
package com.nokia.ide.rcp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com.nokia.sdt.utils.FileUtils;

public class UpdateEULA {

	/**
	 * File name of the serialized local properties. It is written to the configuration area, and a
	 * copy in the install location is only read as a fallback.
	 */
	private final String CONFIG_FILE = "eula.conf";

	/**
	 * License text file name, used in both the install location and the configuration area.
	 */
	private final String LICENSE_FILE = "eula.txt";

	/**
	 * Key holding the license version string. Local and server values are compared by plain string
	 * equality.
	 */
	private final String EULA_TIME_STAMP = "timestamp";

	private final String EULA_URL = "eulaURL";

	// version of webdesktop sdk
	private final String ACCEPTED_WDE_VERSION = "acceptedWDEVersion";

	/**
	 * Server properties location, taken from a system property with a built-in default.
	 */
	private final String SER_EULA_CONFIG_LOCATION = System.getProperty("com.nokia.ide.rcp.eulaConfURL", "http://updates.example/eula/eula.conf"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Local accepted state. initializeProperties replaces this object with the deserialized one
	 * when a saved file exists.
	 */
	private Properties eulaProperties = new Properties();

	/**
	 * Server state. When the server cannot be read its timestamp is set to empty, which
	 * getServerEulaVersion turns into null.
	 */
	private Properties serverEulaProperties = new Properties();

	/**
	 * checkForNewEULA will check if a new EULA exisits on the server. If there is a new EULA is available the configuration files and EULA are
	 * downloaded from the online server. Then the user is asked to accept the new license agreement. If the user declines the license agreement
	 * the toolkit quits. In the mean time the user has to be able carry out other tasks.
	 * 
	 * Print the status of the eula version in local and on server
	 */

	public void checkForNewEula() {
		// schedule returns at once, and all network, file and dialog work then happens on the
		// job's thread.
		UpdateEULAJob job = new UpdateEULAJob(this);
		job.schedule();
	}

	private class UpdateEULAJob extends Job {

		private UpdateEULA updateEULA;

		public UpdateEULAJob(UpdateEULA updateEULA) {
			super(Messages.WDEEulaCheck_EulaTitle);
			this.updateEULA = updateEULA;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Order matters here. Both property sets must be loaded before isUpdateRequired reads
			// them. The bundled license is seeded before the download, so a successful download
			// overwrites the seeded copy.
			initializeProperties();
			saveLicenseToConfLocation();
			boolean isUpdateRequired = isUpdateRequired();
			if (isUpdateRequired) {
				downLoadEulaFromServer();
			}
			// A changed application version triggers the dialog even when the license timestamp is
			// unchanged. The call blocks this job until the user answers.
			if (isWDEUpdated() || isUpdateRequired) {
				NewEulaDialog.createDialog(updateEULA, false);
			}
			// This runs whether or not a dialog was shown. Without a dialog it rewrites whatever
			// was loaded, or an empty set if no saved file existed.
			persistEulaProperties();
			final IStatus result = new Status(IStatus.OK, "com.nokia.ide.rcp", IStatus.OK, StringUtils.EMPTY, null);
			Activator.log("Local EULA version : " + eulaProperties.getProperty(EULA_TIME_STAMP), null);
			Activator.log("Accepted WDE version : " + eulaProperties.getProperty(ACCEPTED_WDE_VERSION), null);
			Activator.log("Server EULA version : " + serverEulaProperties.getProperty(EULA_TIME_STAMP), null);
			return result;
		}
	}

	/**
	 * The server stream is opened first, but it is only used if the network check also passes. The
	 * finally block closes it on every path, including the early return.
	 */
	private void initializeProperties() {
		// initialize the Server EULA properties
		InputStream serverInputStream = null;
		ObjectInputStream ois = null;
		try {
			serverInputStream = getSerEulaPropInStream();
			if (serverInputStream != null && IDEUtils.isNWAvailable(SER_EULA_CONFIG_LOCATION)) {
				serverEulaProperties.load(serverInputStream);
			}
			else {
				serverEulaProperties.setProperty(EULA_TIME_STAMP, StringUtils.EMPTY);
			}

			// initialize the local eula properties
			File propFile = getEulaConfigFile();
			// Falls back to a copy in the install location. If neither file exists, eulaProperties
			// stays empty, so both the version checks and the prompt see no accepted state.
			if (propFile == null || !propFile.exists()) {
				propFile = new File(Platform.getInstallLocation().getURL().getFile(), CONFIG_FILE);
				if (!propFile.exists())
					return;
			}
			// The file is read with Java deserialization, so it must be in the format written by
			// persistEulaProperties, not a text properties file.
			ois = new ObjectInputStream(new FileInputStream(propFile));
			eulaProperties = (Properties) ois.readObject();
		} catch (FileNotFoundException e) {
			Activator.log(e);
		} catch (IOException e) {
			Activator.log(e);
		} catch (ClassNotFoundException e) {
			Activator.log(e);
		} finally {
			try {
				if (serverInputStream != null)
					serverInputStream.close();
				if (ois != null)
					ois.close();
			} catch (IOException e) {
				Activator.log(e);
			}
		}
	}

	/**
	 * Copies the bundled license into the configuration area only when no copy is there yet, so
	 * later runs never overwrite a downloaded license.
	 */
	private void saveLicenseToConfLocation() {
		try {
			String installLocation = Platform.getInstallLocation().getURL().getFile();
			File localLicenseFile = new File(installLocation, LICENSE_FILE);
			File confLicenseFile = getLicenseFile();
			if (localLicenseFile.exists() && !confLicenseFile.exists()) {
				confLicenseFile.createNewFile();
				FileUtils.copyFile(localLicenseFile, confLicenseFile);
			}
		} catch (IOException ex) {
			Activator.log(ex);
		}
	}

	/**
	 * Streams the license from the server's eulaURL into the configuration-area license file,
	 * replacing its contents. It returns false after logging any failure.
	 */
	private boolean downLoadEulaFromServer() {
		FileOutputStream fos = null;
		try {
			URL url = new URL(getServerEulaURL());	
			File licenseFile = getLicenseFile();
			if (!licenseFile.exists())
				licenseFile.createNewFile();
			fos = new FileOutputStream(licenseFile);
			IDEUtils.copy(url, fos);
			return true;
		} catch (MalformedURLException e) {
			Activator.log(e);			
		} catch (IOException e) {
			Activator.log(e);
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				Activator.log(e);
			}
		}
		return false;
	}

	/**
	 * An update is needed only when the server gives both a timestamp and a URL, and the local
	 * timestamp is missing or different. For example, local "v1" and server "v2" give true. An
	 * unreachable server gives a null timestamp and so false. Only the server value is trimmed
	 * before the comparison.
	 */
	private boolean isUpdateRequired() {
		String eulaVersion = getEulaVersion();
		String serverEulaVersion = getServerEulaVersion();
		String serverEulaURL = getServerEulaURL();
		if ((serverEulaVersion == null) || (serverEulaURL == null)) {
			return false;
		}
		else if (eulaVersion == null || !serverEulaVersion.equals(eulaVersion))
			return true;
		return false;
	}

	/**
	 * A missing accepted version reads as null and never equals the current version, so the first
	 * run with no saved state prompts.
	 */
	private boolean isWDEUpdated() {
		String acceptedWDEVersion = eulaProperties.getProperty(ACCEPTED_WDE_VERSION);
		String currentWDEVersion = IDEUtils.getWDEVersion();
		if (!currentWDEVersion.equals(acceptedWDEVersion))
			return true;
		else
			return false;
	}

	/**
	 * Reads the whole license file. If the file is missing, this logs and returns the empty
	 * string, which createDialog treats as nothing to show.
	 */
	public String getLicenseText() {
		String license = StringUtils.EMPTY;
		try {
			char[] buf = FileUtils.readInputStreamContents(new FileInputStream(getLicenseFile()), null);
			license = new String(buf);
		} catch (FileNotFoundException e) {
			Activator.log(e);
		} catch (CoreException e) {
			Activator.log(e);
		}
		return license;
	}

	/**
	 * Only a file: configuration area yields a file; any other protocol returns null.
	 */
	private File getEulaConfigFile() {
		File configFile = null;
		String configLocation = System.getProperty("osgi.configuration.area");
		try {
			URL url = new URL(configLocation);
			if (url.getProtocol().equals("file"))
				configFile = new File(url.getFile(), CONFIG_FILE);
		} catch (MalformedURLException e) {
			Activator.log(e);
		}
		return configFile;
	}

	/**
	 * Applies the proxy settings before opening the stream. The result is null if opening fails.
	 */
	private InputStream getSerEulaPropInStream() {
		InputStream is = null;
		try {
			URL url = new URL(SER_EULA_CONFIG_LOCATION);
			IDEUtils.prepareProxy(url);
			is = new BufferedInputStream(url.openStream());
		} catch (MalformedURLException e) {
			Activator.log(e);
		} catch (IOException e) {
			Activator.log(e);
		}
		return is;
	}

	/**
	 * An empty value is mapped to null, so callers check only for null.
	 */
	private String getEulaVersion() {
		// get last EULA version
		String eulaTimeStamp = eulaProperties.getProperty(EULA_TIME_STAMP);
		if (eulaTimeStamp != null && !eulaTimeStamp.equals(StringUtils.EMPTY)) {
			return eulaTimeStamp;
		}
		return null;
	}

	private String getServerEulaVersion() {
		String eulaTimeStamp = serverEulaProperties.getProperty(EULA_TIME_STAMP);
		if (eulaTimeStamp != null && !eulaTimeStamp.equals(StringUtils.EMPTY)) {
			return eulaTimeStamp.trim();
		}
		return null;
	}

	private String getServerEulaURL() {
		String eulaURL = serverEulaProperties.getProperty(EULA_URL);
		if (eulaURL != null && !eulaURL.equals(StringUtils.EMPTY)) {
			return eulaURL;
		}
		return null;
	}

	/**
	 * Public because the dialog reads the text from this file and ViewEulaHandler tests whether it
	 * exists.
	 */
	public File getLicenseFile() {
		File licenceFile = null;
		String configLocation = System.getProperty("osgi.configuration.area");
		try {
			URL url = new URL(configLocation);
			if (url.getProtocol().equals("file"))
				licenceFile = new File(url.getFile(), LICENSE_FILE);
		} catch (MalformedURLException e) {
			Activator.log(e);
		}
		return licenceFile;
	}

	/**
	 * Returns silently when there is no file-based configuration area, so nothing is saved in that
	 * case.
	 */
	public void persistEulaProperties() {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			File destFile = getEulaConfigFile();
			// no file based configuration area to write to
			if (destFile == null) {
				return;
			}
			if (!destFile.exists()) {
				destFile.createNewFile();
			}
			fos = new FileOutputStream(destFile);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(eulaProperties);

		} catch (IOException ex) {
			Activator.log(ex);
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ex) {
				Activator.log(ex);
			}
		}
	}

	/**
	 * Accept records the server timestamp when one is known, plus the running application version,
	 * so both checks pass on the next run.
	 */
	public void updatelocalEULAProperties() {
		if (getServerEulaVersion() != null)
			eulaProperties.setProperty(EULA_TIME_STAMP, getServerEulaVersion());
		eulaProperties.setProperty(ACCEPTED_WDE_VERSION, IDEUtils.getWDEVersion());
	}
	
	/**
	 * Decline also records the server timestamp but blanks the accepted version. A blank never
	 * matches a non-empty current version, so the prompt appears again on the next run.
	 */
	public void resetlocalEULAproperties(){
		if (getServerEulaVersion() != null)
			eulaProperties.setProperty(EULA_TIME_STAMP, getServerEulaVersion());
		eulaProperties.setProperty(ACCEPTED_WDE_VERSION, StringUtils.EMPTY);		
	}
}
