/*
 * Uploads a packaged widget to a WAM server for preview or deploy, choosing between a full upload
 * and an incremental one. An incremental upload needs three things: the project holds a
 * snapshot.wgt from an earlier upload, the WAM host is unchanged, and the stored start URL answers
 * HTTP 200. In that case the snapshot and the current package are unzipped into sibling folders
 * under .upload and compared with an Eclipse Differencer, and only added or changed files plus a
 * list of deleted paths are sent. After any successful upload the response URLs are stored as
 * project persistent properties and the package is copied over snapshot.wgt. The unzipped working
 * trees are then removed on a background thread, and progress goes to an optional status listener.
 */
package com.nokia.wrt.s40.preview;

import com.nokia.wrt.core.deploy.UploadConstants;
import com.nokia.wrt.core.packager.PackagerMessages;
import com.nokia.wrt.core.packager.W3CPackager;
import com.nokia.wrt.core.packager.WRTPackagerConstants;
import com.nokia.wrt.core.status.IWRTStatusListener;
import com.nokia.wrt.core.status.WRTStatus;
import com.nokia.wrt.core.util.UnZip;
import com.nokia.wrt.s40.Activator;
import com.nokia.wrt.s40.S40Constants;
import com.nokia.wrt.s40.S40EnumMessages;
import com.nokia.wrt.s40.S40Messages;
import com.nokia.wrt.s40.S40Util;
import com.nokia.wrt.webappmanager.client.WAMException;
import com.nokia.wrt.webappmanager.client.WAMPostResponse;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.internal.BufferedResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.compare.structuremergeviewer.IDiffElement;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;

@SuppressWarnings("unchecked")
public class S40UploadHandler {

	/**
	 * Project-relative folder that holds the snapshot, the unzipped comparison trees and the
	 * partial package; saveSnapshot marks it with the packager exclude property.
	 */
	public static final String UPLOAD_DIR = ".upload"; //$NON-NLS-1$
	/**
	 * Copy of the last successfully uploaded package; it must exist before an incremental upload
	 * is tried.
	 */
	public static final String SNAPSHOT_WGT = "snapshot.wgt"; //$NON-NLS-1$
	/**
	 * Subfolder of .upload into which the current package is unzipped as the right side of the
	 * diff.
	 */
	private static final String CURPKG_DIR = "curPkg"; //$NON-NLS-1$
	/**
	 * Always placed in the partial package; it is copied from curPkg when the diff did not already
	 * bring it in.
	 */
	private static final String ROOT_FILE = "config.xml"; //$NON-NLS-1$
    /**
     * Created lazily by getNullMonitor and reused for every workspace call that needs no progress
     * reporting.
     */
    private static IProgressMonitor nullMonitor  =  null;
	/**
	 * Holds the message last resolved by logException; being static, it is shared by all calls.
	 */
	private static String mappedWAMException_msg = S40WAMMessages.DEFAULT_WAM_MSG;

	/**
	 * checks for availability of the given vision UploadUrl
	 * @param urlString 
	 * @return boolean if UploadUrl is available returns true else returns false
	 */
	public static boolean isUploadURLAvailable(String urlString) {
		try {
			// A null URL counts as unavailable instead of raising an exception.
			if (urlString == null) {
				return false;
			}
			URL url = new URL(urlString);
			URLConnection urlConnection = getURLConnection(url);
			HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
			httpConnection.connect();
			// Any status other than 200, including other 2xx codes, makes the URL count as
			// unavailable.
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
		} catch (Exception e) {
			Activator.log(e);
			return false;
		}
		return true;
	}

	/**
	 * Opens a connection to the given URL
	 * @param url
	 * @return URLConnection the object of URLConnection
	 * @throws IOException
	 */
	public static URLConnection getURLConnection(URL url) throws IOException {
		try {
			IProxyService proxyService = Activator.getProxyService();
			// Asks the platform proxy service which proxies apply to this URI; only the first
			// entry is used, and it is treated as an HTTP proxy.
			IProxyData[] proxyData = proxyService.select(url.toURI());
			if (proxyData != null && proxyData.length > 0) {
				String host = proxyData[0].getHost();
				int port = proxyData[0].getPort();
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
				return url.openConnection(proxy);
			}
		} catch (URISyntaxException e) {
			Activator.log(e);
		}
		// Reached when no proxy applies or the URI conversion failed.
		return url.openConnection();
	}

	/**
	 * Returns the vision PreviewURL(vision UploadUrl) stored in the resource
	 * @param project
	 * @return String - vision UploadUrl
	 */
	public static String getPreviewURL(IProject project) {
		// Stays null when the property is unset or cannot be read.
		String prevURL = null;
		try {
			prevURL = project.getPersistentProperty(UploadConstants.PREV_URL_PROPERTY);
		} catch (CoreException e) {
			Activator.log(e);
		}
		return prevURL;
	}

	public static void setWAMResponse(S40WAMResponse wamResponse, IProject project) {
		try {
			project.setPersistentProperty(UploadConstants.PREV_URL_PROPERTY, wamResponse.getPrevURL());
			String paramURL = wamResponse.getPrevURL();
			String[] segments = paramURL.split("/");//$NON-NLS-1$
			if (segments.length > 2) {
				paramURL = paramURL.replace(segments[2] + "/", "");//$NON-NLS-1$

				project.setPersistentProperty(UploadConstants.VISION_SERVER_PROPERTY, segments[2]);
			}
			project.setPersistentProperty(UploadConstants.PARAM_URL_PROPERTY, paramURL);
			WAMPostResponse postResponse = wamResponse.getWAMresponse();
			project.setPersistentProperty(UploadConstants.BASE_URL_PROPERTY, postResponse.getBaseUrl());
			project.setPersistentProperty(UploadConstants.START_URL_PROPERTY, postResponse.getStartUrl());
			project.setPersistentProperty(UploadConstants.WAM_HOST_PROPERTY, S40Util.getWAMHost());
		} catch (CoreException e) {
			Activator.log(e);
		}

	}

	/**
	 * Rebuilds a response from the properties written by setWAMResponse. Unset properties become
	 * null, and a missing server property falls back to S40Util.getVisionServer().
	 */
	public static S40WAMResponse getWAMResponse(IProject project) {
		WAMPostResponse wamPostResponse = new WAMPostResponse();
		try {
			wamPostResponse.setBaseUrl(project.getPersistentProperty(UploadConstants.BASE_URL_PROPERTY));
			wamPostResponse.setStartUrl(project.getPersistentProperty(UploadConstants.START_URL_PROPERTY));
			String proxy = project.getPersistentProperty(UploadConstants.VISION_SERVER_PROPERTY);
			if (proxy == null) {
				proxy = S40Util.getVisionServer();
			}
			wamPostResponse.setProxyHost(proxy);
			wamPostResponse.setParameterizedBaseUrl(project.getPersistentProperty(UploadConstants.PARAM_URL_PROPERTY));

		} catch (CoreException e) {
			Activator.log(e);
		}

		return new S40WAMResponse(wamPostResponse);
	}

	/**
	 * Uploads the current Widget version to vision server for preview and
	 * returns the vision UploadUrl(PREVIEW_URL).
	 * @param project
	 *            project that is going to be uploaded to vision server
	 * @param packageIFile
	 *            packageIFile (current pakage)
	 * @param monitor
	 *            progress monitor
	 * @return S40WAMResponse response that contains all information that could
	 *         be get from WAM, or null if something went wrong.
	 */
	public static S40WAMResponse processUploadRequestforProject(IProject project, IFile packageIFile,
			S40EnumMessages s40EnumMsg, IWRTStatusListener wrtStatListener, IProgressMonitor monitor) {

		String upload_msg = null;
		S40WAMResponse s40WAMResponse = null;
		boolean smartUpload = false;
		try {
			reportStatus(wrtStatListener, null, S40Messages.SnapshotURLAvailabilityCheck);
			monitor.setTaskName(S40Messages.SnapshotURLAvailabilityCheck);
			String startURL = project.getPersistentProperty(UploadConstants.START_URL_PROPERTY);
			try {
				String wamHost = project.getPersistentProperty(UploadConstants.WAM_HOST_PROPERTY);
				// The && chain stops at the first failing check, so the start URL is requested
				// over the network only when a snapshot exists and the stored WAM host matches the
				// current one.
				if (isSnapShotAvailable(project) && isSameWAMHost(wamHost) && isUploadURLAvailable(startURL)) {
					upload_msg = MessageFormat.format(S40Messages.IncrementalUploadProject, project.getName());
					monitor.worked(1);
					// Recorded so that logException can add the project-clean hint when an
					// incremental upload fails.
					smartUpload = true;
					s40WAMResponse = processPartialWGTUpload(project, packageIFile, s40EnumMsg, wrtStatListener,monitor);
				} else {
					monitor.worked(1);
					upload_msg = MessageFormat.format(S40Messages.PreviewUploadingWidget, project.getName());
					monitor.setTaskName(upload_msg);
					reportStatus(wrtStatListener, null, upload_msg);
					monitor.setTaskName(upload_msg);
					// Size is reported in KiB, computed by getFileSize.
					double size = getFileSize(packageIFile.getLocation().toFile());
					reportStatus(wrtStatListener, null, MessageFormat.format(S40Messages.UploadFileSize,size));
					s40WAMResponse = S40WAMUploader.uploadWidget(packageIFile.getLocation().toFile());
					monitor.worked(1);
					logSuccess(s40WAMResponse, s40EnumMsg, wrtStatListener, monitor, project.getName());
					// The properties and the snapshot are written only after uploadWidget returns,
					// so a failed upload leaves the previous snapshot in place.
					setWAMResponse(s40WAMResponse, project);
					saveSnapshot(project, packageIFile);
				}
			} catch (WAMException e) {
				com.nokia.wrt.Activator
						.log(IStatus.ERROR, upload_msg, e);
				logException(s40EnumMsg, wrtStatListener, project.getName(), smartUpload, e);
			} finally {
				// Runs on both success and failure, so the unzipped trees are always scheduled for
				// removal.
				cleanupTrees(project);
			}
		} catch (CoreException e) {
			com.nokia.wrt.Activator
					.log(IStatus.ERROR, "Exception while processing partial wgt!!!", e);//$NON-NLS-1$
		}

		return s40WAMResponse;
	}

	/**
	 * A project with no stored host passes null here, and equals treats null as a mismatch, which
	 * forces a full upload.
	 */
	private static boolean isSameWAMHost(String wamHost) {
		String curWAMHost = S40Util.getWAMHost();
		return curWAMHost.equals(wamHost);

	}

	private static void cleanupTrees(final IProject project) {
		// Runs the deletions on a new single-thread executor so the caller does not wait for them.
		// The per-project partial-package folder is kept when S40Util.isDevMode() is true.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					IFolder uploadFolder = project.getFolder(UPLOAD_DIR);
					// Cleaning up the snapshot-tree
					IFolder snapshotFolderLeft = uploadFolder.getFolder("snapshot"); //$NON-NLS-1$
					cleanupTree(snapshotFolderLeft);
					// cleaning up the curPkg tree
					IFolder curPkgFolderRight = uploadFolder.getFolder(CURPKG_DIR);
					cleanupTree(curPkgFolderRight);
					if (!S40Util.isDevMode()) {
						IFolder tempProjFolder = uploadFolder.getFolder(project.getName());
						cleanupTree(tempProjFolder);
					}
				} catch (CoreException e) {
					com.nokia.wrt.Activator.log(IStatus.ERROR,
							"Exception while clean up of resources!!!", e);//$NON-NLS-1$
				}
			}
		});
		// shutdown does not cancel the submitted task; it refuses new tasks and lets the thread
		// end once the deletions finish.
		executorService.shutdown();
	}

	/**
	 * Builds the failure report: a timestamped failure line, the exception message, and a
	 * project-clean hint after a failed incremental upload. Preview uploads also get a message
	 * specific to the error code. The failure line plus the last message is saved as the last
	 * upload status.
	 */
	private static void logException(S40EnumMessages s40EnumMsg, IWRTStatusListener wrtStatListener, String projName,
			boolean smartUpload, WAMException e) {
		String upload_msg;
		String errorMsg;
		IPreferenceStore pref;
		upload_msg = MessageFormat.format(S40Messages.PreviewUploadingFailed, S40Util.getCurrentLocalTimeStamp());
		reportStatus(wrtStatListener, null, upload_msg);
		errorMsg = MessageFormat.format(S40Messages.PreviewErrorWhileUploading, e.getMessage());
		String formatMsg = s40EnumMsg.getLaunchFailedTitle();
		// Error code 17, for example, gives the key WAM_17, which matches a field of
		// S40WAMMessages.
		String wamMessageKey= "WAM_" + e.getErrorCode();//$NON-NLS-1$
		// Error code 22 is the one case where a failed incremental upload gets no clean hint.
		if(smartUpload && !wamMessageKey.equals("WAM_22")){//$NON-NLS-1$
			errorMsg += S40Messages.ProjectCleanMessage;
		}
		reportStatus(wrtStatListener, formatMsg, errorMsg);
		//Extra info if failed project is Preview package.
		if(s40EnumMsg.equals(S40EnumMessages.PREVIEW)){
			try {
				// The field is found by name, so the message for code N must be declared as WAM_N.
				// If no field matches, DEFAULT_WAM_MSG is used.
				mappedWAMException_msg =(String) S40WAMMessages.class.getDeclaredField(wamMessageKey).get(null);
			} catch (Exception e1) {
				// A missing field or any reflection failure falls back to the default. Code 5, for
				// example, gives WAM_5, which is not declared.
				mappedWAMException_msg = S40WAMMessages.DEFAULT_WAM_MSG;
			}
			// The mapped message is formatted with the project name as argument 0.
			errorMsg = MessageFormat.format(mappedWAMException_msg, projName);
			reportStatus(wrtStatListener, null, errorMsg);
		}
		reportStatus(wrtStatListener, null, s40EnumMsg.getConclusionMsg());
		// For preview uploads errorMsg is now the mapped message; otherwise it is the generic
		// message, with the clean hint if it was added.
		String message = upload_msg + "\n" + errorMsg; //$NON-NLS-1$
		pref = com.nokia.wrt.Activator.getDefault().getPreferenceStore();
		pref.setValue(S40Constants.LAST_UPLOAD_STATUS, message);
	}

	/**
	 * Saves the success time and the project name in the preferences. For every kind of upload
	 * except deploy, it also reports the preview URL.
	 */
	private static void logSuccess(S40WAMResponse s40WAMResponse,S40EnumMessages s40EnumMsg, 
			IWRTStatusListener wrtStatListener,IProgressMonitor monitor, String projName){
		String upload_msg = MessageFormat.format(S40Messages.PreviewUploadingSuccess, S40Util.getCurrentLocalTimeStamp());
		IPreferenceStore pref = com.nokia.wrt.Activator.getDefault().getPreferenceStore();
		pref.setValue(S40Constants.LAST_UPLOAD_STATUS, upload_msg);
		pref.setValue(S40Constants.LAST_UPLOAD_PROJECT, projName);
		reportStatus(wrtStatListener, null, upload_msg);
		if(!s40EnumMsg.equals(S40EnumMessages.DEPLOY)){
			String baseURL_msg = MessageFormat.format(S40Messages.PreviewBaseURL, s40WAMResponse.getPrevURL());
			reportStatus(wrtStatListener, null, baseURL_msg);
		}
	}
	
	/**
	 * A null listener silently drops the status, so callers may pass none. The source is null for
	 * progress lines and a title for failures.
	 */
	private static void reportStatus(IWRTStatusListener wrtStatListener, String source, String desc) {
		if (wrtStatListener != null) {
			WRTStatus wrtStatus = new WRTStatus();
			wrtStatus.setStatusSource(source);
			wrtStatus.setStatusDescription(desc);
			wrtStatListener.emitStatus(wrtStatus);
		}
	}

	/**
	 * Replaces snapshot.wgt with a copy of the package that was just uploaded, creating .upload if
	 * needed and setting the exclude property on it.
	 */
	private static void saveSnapshot(IProject project, IFile packageIFile) throws CoreException {
		IFolder uploadDir = project.getFolder(UPLOAD_DIR);
		if (!uploadDir.exists()) {
			uploadDir.create(true, true, getNullMonitor());
		}
		IFile wgtsnapshot = project.getFolder(UPLOAD_DIR).getFile(SNAPSHOT_WGT);
		// The old copy is deleted first because IResource.copy fails when the destination already
		// exists.
		if (wgtsnapshot.exists()) {
			wgtsnapshot.delete(true, getNullMonitor());
		}
		packageIFile.copy(wgtsnapshot.getProjectRelativePath(), true,
				getNullMonitor());
		uploadDir.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, Boolean.TRUE
				.toString());
	}

	/**
	 * Creates partial wgt and uploads to vision server and
	 * returns WAMResponse.
	 * 
	 * @param project
	 *            project that is going to be uploaded to vision server
	 * @param packageIFile
	 *            packageIFile (current pakage)
	 * @param monitor
	 *            progress monitor
	 * @return S40WAMResponse response that contains all information that could
	 *         be get from WAM
	 * @throws CoreException
	 * @throws WAMException
	 */
	private static S40WAMResponse processPartialWGTUpload(IProject project, IFile packageIFile,
			S40EnumMessages s40EnumMsg,IWRTStatusListener wrtStatListener, IProgressMonitor monitor) throws CoreException,
			WAMException {
		reportStatus(wrtStatListener, null, S40Messages.ComputingUploadDifferences);
		monitor.setTaskName(S40Messages.ComputingUploadDifferences);
		// prepare left resource
		S40WAMResponse wamResponse = null;
		// The left side is the last uploaded package and the right side is the current one, so an
		// addition means a new file and a deletion means a removed file.
		IFolder snapshotFolderLeft = prepareSnapshotTree(project);
		// prepare right resource
		IFolder curPkgFolderRight = prepareCurrentPkgTree(project, packageIFile);
		// compute the differences between the widget and the snapshot
		Differencer differencer = new Differencer() {
			@Override
			protected Object visit(Object parent, int description, Object ancestor, Object left, Object right) {
				return new DiffNode((IDiffContainer) parent, description, (ITypedElement) ancestor,(ITypedElement) left,
						(ITypedElement) right);
			}
		};

		// Create a node
		DiffNode fRoot = (DiffNode) differencer.findDifferences(false, getNullMonitor(), null, null,
				new BufferedResourceNode(snapshotFolderLeft), new BufferedResourceNode(
						curPkgFolderRight));
		// No root node means nothing changed since the last snapshot
		if (fRoot == null) {
			// Nothing is uploaded: the stored response is rebuilt and the snapshot is left as it
			// is.
			wamResponse = getWAMResponse(project);
			reportStatus(wrtStatListener, null, S40Messages.UploadResourceNotChanged);
			if(!s40EnumMsg.equals(S40EnumMessages.DEPLOY)){
				String prevURL = getPreviewURL(project);
				String baseURL_msg = MessageFormat.format(S40Messages.PreviewBaseURL, prevURL);
				reportStatus(wrtStatListener, null, baseURL_msg);
			}
		} else {
			// Filled by visitDiffNode with paths relative to the widget root, for example
			// 'images/old.png'.
			List<String> deletedPaths = new ArrayList<String>(0);
			IFile partialwgt = getPartialWGTfromDiff(fRoot, project,deletedPaths,wrtStatListener,monitor);
			String upload_msg;
			upload_msg = MessageFormat.format(S40Messages.IncrementalUploadProject, project.getName());
			reportStatus(wrtStatListener, null, upload_msg);
			monitor.setTaskName(upload_msg);

			// The update goes to the base URL stored after the previous upload.
			String baseURL = project.getPersistentProperty(UploadConstants.BASE_URL_PROPERTY);
			wamResponse = S40WAMUploader.updateWebApp(baseURL, partialwgt
					.getLocation().toFile().getAbsolutePath(), deletedPaths);
			logSuccess(wamResponse, s40EnumMsg, wrtStatListener, monitor, project.getName());
			setWAMResponse(wamResponse, project);
			// The full package becomes the new snapshot, so the next diff is taken against what
			// the server now holds.
			saveSnapshot(project, packageIFile);
		}
		monitor.worked(1);
		return wamResponse;

	}

	/**
	 * Copies added and changed files into .upload/<project name>, keeping their layout, and
	 * packages that folder with W3CPackager as <project name>.wgt. Each copied file's absolute
	 * location is passed in addedPaths.
	 */
	private static IFile getPartialWGTfromDiff(DiffNode fRoot, IProject project,List<String> deletedPaths, IWRTStatusListener wrtStatListener, IProgressMonitor monitor) 
	throws CoreException {
		reportStatus(wrtStatListener, null, S40Messages.CreatingPartialWGT);
		monitor.setTaskName(S40Messages.CreatingPartialWGT);
		IFolder parent = project.getFolder(UPLOAD_DIR);
		String curPath = project.getName();
		IFolder diffFolder = parent.getFolder(curPath);
		// Deleted first so that files from an earlier partial package cannot end up in this one.
		if (diffFolder.exists()) {
			diffFolder.delete(true, getNullMonitor());
		}
		List<String> addedPaths = new ArrayList<String>(0);
		visitDiffNode(fRoot, parent, curPath,addedPaths,deletedPaths);
		// if the config file is not among the differences then copy the
		// config.xml with default name from curPkg to diffFolder
		if (!diffFolder.getFile(ROOT_FILE).exists()) {
			IFolder curPkgFolder = parent.getFolder(CURPKG_DIR);
			prepareFolder(diffFolder);
			curPkgFolder.getFile(ROOT_FILE).copy(diffFolder.getFile(ROOT_FILE).getFullPath(), true,
					getNullMonitor());
			// Uses the absolute location, like every other entry that visitDiffNode puts in
			// addedPaths.
			addedPaths.add(diffFolder.getFile(ROOT_FILE).getLocation().toString());
		}
		File wgtFile = new W3CPackager()
				.packageProject(diffFolder.getLocation().toFile()
						.getAbsolutePath(), curPath, addedPaths);
		// The packager writes through java.io, so a refresh is needed before the workspace can see
		// the .wgt file.
		diffFolder.refreshLocal(IResource.DEPTH_INFINITE, getNullMonitor());
		IFile partialwgt = diffFolder.getFile(curPath + ".wgt");//$NON-NLS-1$
		// Assert.isTrue throws if the package did not appear at .upload/<name>/<name>.wgt.
		Assert.isTrue(partialwgt.exists());
		double size = getFileSize(wgtFile);
		reportStatus(wrtStatListener, null, MessageFormat.format(S40Messages.UploadFileSize,size));
		return partialwgt;
	}

	/**
	 * Converts bytes to KiB as a double; 3072 bytes, for example, gives 3.0.
	 */
	private static double getFileSize(File wgtFile) {
		long length = wgtFile.length();
		return ((double)length) / 1024;
	}

	/**
	 * Walks one level of the diff tree and recurses into changed folders. curPath is the matching
	 * path under .upload; it starts as the project name and becomes, for example, 'MyProj/images'
	 * inside the images folder.
	 */
	private static void visitDiffNode(DiffNode fRoot, IFolder parent, String curPath, List<String> addedPaths, List<String> deletedPaths) throws CoreException {
		IDiffElement[] children = fRoot.getChildren();
		for (IDiffElement node : children) {
			int kind = node.getKind();
			switch (kind) {
			case (Differencer.ADDITION):
				// copy the rightResource
				IResource rightRes = getRightResource(node);
				String name = rightRes.getName();
				// An added folder is copied whole, so the code does not recurse below it; its
				// files are listed afterwards by addchildren.
				if (rightRes.getType() == IResource.FOLDER) {
					String path = curPath +"/"+ name;//$NON-NLS-1$
					IFolder curparent = parent.getFolder(path);
					// Creates the missing ancestors so that the copy has a parent folder to land
					// in.
					prepareFolder((IFolder)curparent.getParent());
					rightRes.copy(curparent.getFullPath(), true, getNullMonitor());
					//If the root level folder is addded then all the child resources under this should be added to the addedPaths list
					addchildren(curparent, addedPaths);
				} else {
					IFolder curparent = parent.getFolder(curPath);
					prepareFolder(curparent);
					rightRes.copy(curparent.getFile(name).getFullPath(), true,
							getNullMonitor());
					addedPaths.add(curparent.getFile(name).getLocation().toString());
				}
				break;
			// Deletions are only recorded; nothing is copied for them.
			case (Differencer.DELETION):
				IResource leftRes = getLeftResource(node);
				name = leftRes.getName();
				String path = curPath +"/"+ name;//$NON-NLS-1$
				// Drops the leading project-name segment, so 'MyProj/css/a.css' becomes
				// 'css/a.css'.
				deletedPaths.add(new Path(path).removeFirstSegments(1).toString());				
				break;
			case (Differencer.CHANGE):
				// copy the rightResource
				rightRes = getRightResource(node);
				name = rightRes.getName();
				// A changed folder means some of its children changed, so they are visited with
				// the folder name appended to curPath.
				if (rightRes.getType() == IResource.FOLDER) {
					path = curPath +"/"+ name;//$NON-NLS-1$
					visitDiffNode((DiffNode) node, parent, path,addedPaths,deletedPaths);
				} else {
					IFolder curparent = parent.getFolder(curPath);
					prepareFolder(curparent);
					rightRes.copy(curparent.getFile(name).getFullPath(), true,
							getNullMonitor());
					addedPaths.add(curparent.getFile(name).getLocation().toString());
				}
				break;								
			}
		}
	}

	/**
	 * Adds the absolute location of every file at or below the copied folder; a failure during the
	 * visit is only logged.
	 */
	private static void addchildren(IFolder curparent, final List<String> addedPaths) {
		try {
			curparent.accept(new IResourceVisitor() {
				public boolean visit(IResource resource) throws CoreException {
					if (resource instanceof IFile) {
						addedPaths.add(resource.getLocation().toString());
					}
					return true;
				}
			});
		} catch (CoreException e) {
			Activator.log(IStatus.ERROR,PackagerMessages.getString("Package.ErrPackageWidgetArchive"),e);//$NON-NLS-1$
		}
		
	}

	/**
	 * Creates the folder and any missing ancestors, parents first, and sets the exclude property
	 * on each folder it creates. It recurses only while a folder is missing and leaves existing
	 * folders unchanged.
	 */
	private static void prepareFolder(IFolder folder) throws CoreException {
		if(!folder.exists()){
			IFolder parent = (IFolder)folder.getParent();
			prepareFolder(parent);
			folder.create(true,true,getNullMonitor());
			excludeFolder(folder);
		}
	}

	/**
	 * Both sides of the diff are BufferedResourceNode, so the casts recover the workspace
	 * resource. For a deletion only the left side is set; for an addition only the right side is
	 * set.
	 */
	private static IResource getLeftResource(IDiffElement node) {
		return ((BufferedResourceNode) ((DiffNode) node).getLeft())
				.getResource();

	}

	private static IResource getRightResource(IDiffElement node) {
		return ((BufferedResourceNode) ((DiffNode) node).getRight())
				.getResource();

	}

	private static void cleanupTree(IFolder folder) throws CoreException {
		if (folder.exists()) {
			folder.delete(true, getNullMonitor());
		}
	}

	/**
	 * Unzips the current package into a fresh .upload/curPkg, refreshes that folder into the
	 * workspace and marks the whole tree excluded.
	 */
	private static IFolder prepareCurrentPkgTree(IProject project, IFile packageIFile)
			throws CoreException {
		IFolder curPkgDir = project.getFolder(UPLOAD_DIR).getFolder(CURPKG_DIR);
		// Recreated on each call so that stale files from an earlier run cannot show up as
		// additions.
		if (curPkgDir.exists()) {
			curPkgDir.delete(true, getNullMonitor());
		}
		curPkgDir.create(true, true, null);
		new UnZip(false).extract(packageIFile
				.getLocation().toFile().getAbsolutePath(),
				curPkgDir.getLocation().toFile().getAbsolutePath());
		// UnZip writes through java.io, so the refresh is needed before BufferedResourceNode can
		// read the extracted files.
		curPkgDir.refreshLocal(IResource.DEPTH_INFINITE, getNullMonitor());
		excludeFolder(curPkgDir);
		return curPkgDir;
	}

	/**
	 * Sets the exclude property on the folder itself and, through a visitor that also visits the
	 * folder, on every file and folder beneath it.
	 */
	private static void excludeFolder(IFolder folder) throws CoreException {
		folder.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY, Boolean.TRUE.toString());
		folder.accept(new IResourceVisitor() {
			public boolean visit(IResource resource) throws CoreException {
				if (resource instanceof IFile) {
					IFile file = (IFile) resource;
					file.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY,
							Boolean.TRUE.toString());
				} else if(resource instanceof IFolder){
					IFolder folder = (IFolder) resource;
					folder.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY,
							Boolean.TRUE.toString());
				}
				return true;
			}
		});		
	}

	/**
	 * Unzips snapshot.wgt into a fresh .upload/snapshot the same way, so it forms the left side of
	 * the diff; it requires the snapshot to exist.
	 */
	private static IFolder prepareSnapshotTree(IProject project) throws CoreException {
		IFile wgtsnapshot = project.getFolder(UPLOAD_DIR).getFile(SNAPSHOT_WGT);
		IFolder snapshotDir = project.getFolder(UPLOAD_DIR).getFolder("snapshot"); //$NON-NLS-1$
		// Recreated on each call so that files left from an earlier snapshot cannot show up as
		// deletions.
		if (snapshotDir.exists()) {
			snapshotDir.delete(true, getNullMonitor());
		}
		snapshotDir.create(true, true, null);
		new UnZip(false).extract(wgtsnapshot
				.getLocation().toFile().getAbsolutePath(),
				snapshotDir.getLocation().toFile().getAbsolutePath());
		snapshotDir.refreshLocal(IResource.DEPTH_INFINITE, getNullMonitor());
		excludeFolder(snapshotDir);
		return snapshotDir;
	}

	
	private static boolean isSnapShotAvailable(IProject project) {
		IFile wgtsnapshot = project.getFolder(UPLOAD_DIR).getFile(
				SNAPSHOT_WGT);
		return wgtsnapshot.exists();
	}

	private static IProgressMonitor getNullMonitor() {
		if(nullMonitor == null)
			nullMonitor =  new NullProgressMonitor();
		return nullMonitor;
	}
}
