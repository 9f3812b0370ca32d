/*
 * Packages an S40 project and either uploads it for a remote preview or launches a local preview
 * from a packaged snapshot. handlePreview takes the remote path when debug is false:
 * uploadToPreviewServer packages through validatePkgProject, uploads through S40UploadHandler, and
 * the returned config and preview URLs are passed to PreviewApp. When debug is true it calls
 * handleLocalPreview, which uses saveSnapShot and launches from a file path instead. The static
 * lastPreviewProject and previewRequestComplete fields are shared by every handler instance and
 * hold back repeated local requests for one project until setPreviewResponse reports completion.
 */
package com.nokia.wrt.s40.preview;

import com.nokia.wrt.core.packager.PackagerMessages;
import com.nokia.wrt.core.packager.WRTPackagerConstants;
import com.nokia.wrt.core.project.IPackager;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.preview.Messages;
import com.nokia.wrt.preview.PreviewApp;
import com.nokia.wrt.project.DefaultPreviewHandler;
import com.nokia.wrt.s40.S40EnumMessages;
import com.nokia.wrt.s40.S40Messages;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Handler class for S40 project preview.
 */
public class S40PreviewHandler extends DefaultPreviewHandler {

	private static final String SPACE = " "; //$NON-NLS-1$
	public static final String PREVIEW_DIR = ".preview"; //$NON-NLS-1$
	public static final String PREVIEW_WGT = ".localpreview.wgt"; //$NON-NLS-1$
	/**
	 * Set when a local preview starts and reset to null when packaging fails, a CoreException is
	 * thrown or the job is cancelled, so the next request for that project is not skipped.
	 */
	public static IProject lastPreviewProject = null;
	/**
	 * False from the start of a local preview until setPreviewResponse is called for the same
	 * project, or until the job is cancelled.
	 */
	public static boolean previewRequestComplete = true;
	public static boolean debug = false;
	
	public void handlePreview(IProject project, IProgressMonitor monitor){

        if(!debug) {
            final String taskName = MessageFormat.format(Messages.PreviewSimulatorActionDelegate_TaskName, project.getName());
            // Of the four units, validatePkgProject reports one and a successful launch reports
            // another.
            monitor.beginTask(taskName, 4);
            
            S40WAMResponse wamResponse = uploadToPreviewServer(project, monitor, S40EnumMessages.PREVIEW);
            
            // A null response means packaging failed, the job was cancelled, or the upload
            // response lacked a preview URL, config URL or WAM response; those messages were
            // already reported.
            if (wamResponse != null) {
            	if (monitor.isCanceled()) {
                    final String canMsg = MessageFormat.format(Messages.PreviewSimulatorActionDelegate_JobCancelled, project.getName());
                    reportStatus(null, canMsg);
                    return;
            	}

                String launchMsg = MessageFormat.format(S40Messages.PreviewLaunch, project.getName());
                reportStatus(null, launchMsg);
                monitor.setTaskName(launchMsg);
                PreviewApp.startPreview(wamResponse.getConfigURL(), wamResponse.getPrevURL(), false);
                monitor.worked(1);
            }
        } else {
        	handleLocalPreview(project, monitor);
        }
	}
	
	public void uploadS40WebApp(IProject project, IProgressMonitor monitor){
	
		String taskName = MessageFormat.format(S40Messages.Upload_TaskName, project.getName());
		// The upload result is discarded; all progress and errors are reported during packaging
		// and upload.
		monitor.beginTask(taskName, 3);
		
		uploadToPreviewServer(project, monitor, S40EnumMessages.UPLOAD);

	}
		
	public void handleLocalPreview(IProject project, IProgressMonitor monitor) {
	    
        // If this is the same project we were already trying to preview, but haven't
        // completed those requests yet, then just skip it.
        if(project == lastPreviewProject && previewRequestComplete == false) {
            monitor.worked(1);
            return;
        }

        lastPreviewProject = project;
        previewRequestComplete = false;
        
        String taskName = MessageFormat.format(Messages.PreviewSimulatorActionDelegate_TaskName, project.getName());
        monitor.beginTask(taskName, 2);
        taskName = MessageFormat.format(S40Messages.PreviewPackagingProject, project.getName());
        reportStatus(null, taskName);

        String tempWgtPath = ""; //$NON-NLS-1$
        try {
			// A null monitor is passed, so folder creation, copying and deletion in saveSnapShot
			// report no progress.
			tempWgtPath = saveSnapShot(project, null);

			if(tempWgtPath == "" || tempWgtPath == null) { //$NON-NLS-1$
				String formatMsg = S40Messages.PeviewPackagingFailed;
				String failed_msg = MessageFormat.format(formatMsg, project.getName());
				reportStatus(Messages.PreviewSimulatorActionDelegate_ErrInProject, failed_msg);
				lastPreviewProject = null;
			} else {
				reportStatus(null, S40Messages.PeviewPackagingSuccess);
				String preview_msg = MessageFormat.format(S40Messages.PreviewLaunch, project.getName());
				reportStatus(null, preview_msg);

				// Local preview is launched in debug mode only when the static debug flag is set;
				// handlePreview reaches this method only in that case.
				if (debug) {
					PreviewApp.startPreview(tempWgtPath, true);
				}
				else {
					PreviewApp.startPreview(tempWgtPath, false);
				}
			}
		} catch (CoreException e) {
			lastPreviewProject = null;
			e.printStackTrace();
		}       	

        // Cancellation is checked only after packaging and launching, so a cancelled job may still
        // have started the preview.
        if (monitor.isCanceled()) {
            final String canMsg = MessageFormat.format(Messages.PreviewSimulatorActionDelegate_JobCancelled, project.getName());
            reportStatus(null, canMsg);
            lastPreviewProject = null;
            previewRequestComplete = true;
            return;
        }
        
        monitor.worked(1);
	}
	
	private IFile validatePkgProject(IProject project, IProgressMonitor monitor, S40EnumMessages s40EnumMsg) {
		
		ProjectType projType = ProjectTypeRepository.getInstance().getProjecType(project);
		IPackager packager = projType.getPackager();

		if (packager == null) {
			String formatMsg = s40EnumMsg.equals(S40EnumMessages.UPLOAD) ? S40Messages.UploadLaunchFailed : 
				Messages.PreviewSimulatorActionDelegate_PreviewLaunchFailed;
			reportStatus(formatMsg, PackagerMessages.getString("Package.ErrUnabletoLoadPackager")); //$NON-NLS-1$
			return null;
		}

		String msg = s40EnumMsg.getPackagingProjectMsg(project.getName());
		reportStatus(null, SPACE);
		monitor.setTaskName(msg);
		reportStatus(null, msg);
		reportStatus(null,new StringBuilder()
				.append(PackagerMessages.getString("Package.MagPackageFrom"))  //$NON-NLS-1$
				.append(project.getLocation()).toString());
		// For a project named demo this gives .demo_prev, and the package is written into the
		// project's own location with onlyIfStale set to true.
		String pkgName = new StringBuilder().append('.').append(project.getName()).append("_prev").toString(); //$NON-NLS-1$		
        IFile packageIFile = packager.packageProject(project, project.getLocation().toOSString(), pkgName, true);

		// Validation and packaging failures are both reported through the invalid web app message;
		// the caller then adds the packaging failed message.
		if(packageIFile == null) {
            reportStatus(Messages.PreviewSimulatorActionDelegate_ErrInProject,
                         s40EnumMsg.getInvalidWebAppMsg());

		}
        monitor.worked(1);
        return packageIFile;
	}

	private String saveSnapShot(IProject project, IProgressMonitor monitor) throws CoreException {
		ProjectType projType = ProjectTypeRepository.getInstance().getProjecType(project);
		IPackager packager = projType.getPackager();

        // Unlike the upload path, onlyIfStale is false, and the package is written into the
        // project's root location under the PREVIEW_WGT name.
        IFile previewPkg = packager.packageProject(project, project.getLocation().toFile().getAbsolutePath(), PREVIEW_WGT, false);

		if (previewPkg == null) {
			return null;
		}

		IFolder previewDir = project.getFolder(PREVIEW_DIR);
		if (!previewDir.exists()) {
			previewDir.create(true, true, monitor);
		}

		IFile wgtsnapshot = project.getFolder(PREVIEW_DIR).getFile(PREVIEW_WGT);
		// Any earlier snapshot is deleted first, because IResource.copy fails when the destination
		// already exists.
		if (wgtsnapshot.exists())
			wgtsnapshot.delete(true, monitor);
	
		previewPkg.copy(wgtsnapshot.getProjectRelativePath(), true, monitor);

		// Both the .preview folder and the snapshot get the exclude property, which S40Packager
		// reads before including a start page.
		previewDir.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, Boolean.TRUE.toString());

		wgtsnapshot.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, Boolean.TRUE.toString());
		previewDir.refreshLocal(IResource.DEPTH_INFINITE, null);

		IFile newFile = project.getFolder(PREVIEW_DIR).getFile(PREVIEW_WGT);

		// The package in the project root is deleted once copied, leaving only the snapshot under
		// .preview.
		previewPkg.delete(true, monitor);

		// The absolute filesystem path of the snapshot is returned, and handleLocalPreview passes
		// it to PreviewApp.startPreview.
		return newFile.getLocation().toString();
	}
	
	private S40WAMResponse uploadToPreviewServer(IProject project, IProgressMonitor monitor, S40EnumMessages s40EnumMsg) {
		/* Validate and package the project */
		IFile packageIFile = validatePkgProject(project, monitor, s40EnumMsg);
		String projName = project.getName();
		if (packageIFile == null) {
            reportStatus(null, s40EnumMsg.getPackagingFailedMsg(projName));
            return null;
		}
		reportStatus(null, WRTPackagerConstants.STA_PKG_PASSED);
		/* Check if the job is cancelled */
		if (monitor.isCanceled()) {
            reportStatus(null, s40EnumMsg.jobCancelledMsg(projName));
            return null;
		}
		/* Calls the upload web app method pass the project and package */
		S40WAMResponse wamResponse = S40UploadHandler.processUploadRequestforProject(project, packageIFile, s40EnumMsg, wrtStatListener, monitor);
		// A response missing any of its three parts is turned into null, so handlePreview never
		// launches with incomplete URLs.
		if (wamResponse == null ||wamResponse.getPrevURL()==null ||wamResponse.getConfigURL()==null ||wamResponse.getWAMresponse() == null)
			return null;
		return wamResponse;
	}
	
	public void setPreviewResponse(IProject project, boolean result) {
		
		// Responses for any other project, or arriving after lastPreviewProject was reset, are
		// ignored. The result argument does not change what is stored.
		if((project == null) || (project != lastPreviewProject)) {
			return;
		}
		previewRequestComplete = true;
	}
	
	public void setDebugMode(boolean debug) {
		// The flag is static, so this switches every handler between the remote and local preview
		// paths.
		S40PreviewHandler.debug = debug;
	}
}
