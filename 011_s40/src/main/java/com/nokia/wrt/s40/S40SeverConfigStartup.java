package com.nokia.wrt.s40;

import com.nokia.wrt.s40.updatesite.UpdateSite;
import com.nokia.wrt.s40.updatesite.UpdateSiteConstants;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Initializes the server configuration and schedules the update site job when needed
 */
public class S40SeverConfigStartup implements IStartup {

	/**
	 * Called on platform startup.
	 * The work is run on a single thread executor.
	 */
	public void earlyStartup() {
		// The work runs off the calling thread so platform startup does not wait on it. Server
		// configuration is initialized before the update check.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.submit(new Runnable() {
			public void run() {
				// Initializes the server configuration
				ServerConfig.getInstance().initialize();

				if (isURLUpdateNeeded()) {
					scheduleUpdateJob();
				}

				// This comes last. It only posts work to the UI thread, because activity support
				// must be used on the display thread.
				disableJSDTDebuggingActivity();
			}
		});
		executorService.shutdown();
	}

	/**
	 * Schedules update site job with least priority
	 */
	private void scheduleUpdateJob() {
		Job job = new Job(S40Messages.Updatesite_job_name) {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// fetches and updates the update site urls
				IStatus status = UpdateSite.execute(monitor);
				// Only an OK result is stored. After any other result the preferences stay
				// unchanged, so the next startup's check decides again.
				if (status.getSeverity() == IStatus.OK) {
					// store OK status info in preferences so that it is not needed to be updated next time
					UpdateSite.setUpdateSitePreferences(new Status(IStatus.OK,
							UpdateSiteConstants.UPDATE_PLUGIN_ID, S40Messages.Updatesite_urls_updated));
				}
				com.nokia.wrt.Activator.log(status.getMessage(), null);
				monitor.done();
				// The job always reports OK, and the real outcome only reaches the log above.
				return Status.OK_STATUS;
			}
		};
		// DECORATE is the lowest job priority, so this job yields to other scheduled work.
		job.setPriority(Job.DECORATE);
		job.schedule();
	}

	/**
	 * @return true if no version is persisted, the update site bundle version is greater than
	 *         the persisted version, or the last update is still pending
	 */
	private boolean isURLUpdateNeeded() {
		boolean isURLUpdateNeeded = false;
		// Configuration scope is shared by every workspace of this installation.
		IScopeContext context = new ConfigurationScope();
		IEclipsePreferences eclipsePreferences = context
				.getNode(UpdateSiteConstants.UPDATE_PLUGIN_ID);

		Bundle bundle = Platform
				.getBundle(UpdateSiteConstants.UPDATE_PLUGIN_ID);
		Version curVer = bundle.getVersion();

		String verStr = eclipsePreferences.get(UpdateSiteConstants.UPDATE_SITE_VERSION,
				null);

		if (verStr != null) { //already some version is persisted

			Version persistVer = new Version(verStr);
			// An update is needed only when the installed bundle version is strictly newer. For
			// example, 1.2.0 against a stored 1.1.0 triggers it, but an equal version does not.
			isURLUpdateNeeded |= curVer.compareTo(persistVer) > 0;

			String statusMsg = eclipsePreferences.get(
					UpdateSiteConstants.UPDATE_SITE_STATUS, null);

			isURLUpdateNeeded |= UpdateSiteConstants.UPDATE_SITE_PENDING
					.equals(statusMsg);

		} else {
			isURLUpdateNeeded = true;
		}

		return isURLUpdateNeeded;
	}

	/**
	 * Disables the JSDT debugging activity.
	 */
	private void disableJSDTDebuggingActivity() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI
						.getWorkbench().getActivitySupport();
				IActivityManager activityManager = workbenchActivitySupport
						.getActivityManager();
				// The enabled ids are copied into a new set before removal. They are written back
				// only if the debug activity was actually enabled.
				Set enabledActivityIds = new HashSet(activityManager
						.getEnabledActivityIds());
				if (enabledActivityIds
						.remove("org.eclipse.wst.jsdt.debug.ui.activity")) {
					workbenchActivitySupport.setEnabledActivityIds(enabledActivityIds);
				}
			}
		});
	}

}
