package com.nokia.wrt.s40;

import com.nokia.wrt.core.util.MessageManager;
import com.nokia.wrt.core.widgetmodel.W3CFeatureElement;
import com.nokia.wrt.core.widgetmodel.W3CWidgetModel;
import com.nokia.wrt.s40.preview.S40WAMUploader;
import com.nokia.wrt.webappmanager.client.QueryResponse;
import com.nokia.wrt.webappmanager.client.WAMException;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.internal.core.JavaProject;
import org.eclipse.wst.validation.internal.ValBuilderJob;

/**
 * Utilities for the S40 bundle. 
 */
public final class S40Util {
	  private static SimpleDateFormat timeStampFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
	  
	  public static QualifiedName RUNTIME_VERSION = new QualifiedName("com.nokia.wrt.s40","runtime.version");
	  
	  private static MWLLibLoader mwlLibLoader;
	  
	  public static final String JS_MARKER = "com.nokia.wrt.jsdt.s40jsdtproblem";
	  
      public static final String REGEX_FOR_UTF8 = "^[\\u0000-\\uFFFF]*$";
	 /**
	  * Returns the S40 runtime feature declared in the project's config.xml, or null if there is none.
	  */
	public static W3CFeatureElement getS40Feature(IProject project){
		W3CFeatureElement s40feature = null;
		
		if(project!=null){
			IFile file = project.getFile("config.xml");
			if(file.exists()){
				W3CWidgetModel model = new W3CWidgetModel(file.getLocation().toFile(),
						true);
				List<W3CFeatureElement> featureList = model.getFeatureList();
				if(featureList!=null){
					for(W3CFeatureElement element : featureList){
						String name = element.getName();
						String uriPrefix = "nokia://s40.nokia.com/SAWRT/";
						if(name!=null && name.trim().startsWith(uriPrefix)){
							s40feature = element;
							break;
						}
						
					}
				}
			}
			
		}
		
		return s40feature;
	}
	
	public static boolean isValidS40Feature(IProject project, W3CFeatureElement element){
		String name = element.getName();
		String uriPrefix = "nokia://s40.nokia.com/SAWRT/";
		String version = name.trim().substring(uriPrefix.length());
		if(isValidRuntimeVersion(version)){
			//check for mismatch version between model and jsdt library
			checkandupdateRuntimeVersionforProject(version, project);
			return true;
		}
		return false;
		
	}

	//checks for the runtime version mismatch in the javasript classpath.
	private static void checkandupdateRuntimeVersionforProject(final String version, final IProject project) {
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {

			public void run() {
				String curVer;
				try {
					//return if it is simple project
					if(!project.hasNature("org.eclipse.wst.jsdt.core.jsNature"))
						return;
					curVer = getCurrentRuntimeVersionforProject(project);
					if(!version.equals(curVer)){
						setRuntimeVersionforProject(version, project);
					}
				}catch(CoreException e){
					e.printStackTrace();
				}

			}
		});
		executorService.shutdown();


	}
	
	public static MWLLibLoader getMWLLibLoader() {
		if (mwlLibLoader == null) {
			mwlLibLoader = new MWLLibLoader();
		}
		return mwlLibLoader;
	}
	
	
	/**
	 * @return an array of the valid runtime version
	 */
	public static String[] getRuntimeVersions() {
		MWLLibLoader loader = getMWLLibLoader();
		return loader.getRuntimeVersions();
	}

	/**
	 * Test if the passed version is a valid runtime version
	 * @param version
	 * @return
	 */
	public static boolean isValidRuntimeVersion(String version) {
		String[] versions = getMWLLibLoader().getRuntimeVersions();
		for (String ver : versions) {
			if (ver.equals(version)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets the current version of runtime setup with project classpath.
	 * @param project
	 * @return version
	 * @throws CoreException 
	 */
	public static String getCurrentRuntimeVersionforProject(IProject project) throws CoreException{
		String version = null;
		JavaProject jsProject = (JavaProject) JavaScriptCore
				.create(project);
		IIncludePathEntry[] includepaths = jsProject
				.getRawIncludepath();
		for (int i = 0; i < includepaths.length; i++) {
			IIncludePathEntry includepath = includepaths[i];
			if (includepath.getEntryKind() == IIncludePathEntry.CPE_CONTAINER){
				if (includepath.getPath().segment(0)
						.equals("com.nokia.wrt.s40")) {
					version = includepath.getPath().segment(1);
					break;
				}		
			}
		}
		
		return version;
		
	}
	
	/**
	 * Sets the runtime version selected by the user in project classpath attribute.
	 * @param version
	 * @param project
	 * @throws CoreException 
	 */
	public static void setRuntimeVersionforProject(String version, IProject project) throws CoreException{
		IIncludePathEntry oldentryFound = null;
		JavaProject jsProject= (JavaProject) JavaScriptCore.create(project);
		IIncludePathEntry [] includepaths = jsProject.getRawIncludepath();
		IIncludePathEntry [] newIncludePath = new IIncludePathEntry [includepaths.length];
		for(int i=0; i<includepaths.length; i++){
			IIncludePathEntry includepath = includepaths[i];
			if (includepath.getEntryKind() == IIncludePathEntry.CPE_CONTAINER){
				if (includepath.getPath().segment(0).equals("com.nokia.wrt.s40")) {
					oldentryFound = includepath;
					includepath = JavaScriptCore.newContainerEntry(new Path(
							"com.nokia.wrt.s40/" + version));
				}
			}
			newIncludePath[i] = includepath;
		}
		if(oldentryFound == null){
			newIncludePath = new IIncludePathEntry [includepaths.length+1];
			System.arraycopy(includepaths, 0, newIncludePath, 0, includepaths.length);
			newIncludePath[includepaths.length] = JavaScriptCore.newContainerEntry(new Path(
					"com.nokia.wrt.s40/" + version));
		}
		jsProject.setRawIncludepath(newIncludePath, null);
		jsProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		jsProject.resetCaches();
		//finally trigger js builder..
		triggerJsBuilder(project);
		        
	}
	
	private static void triggerJsBuilder(final IProject project) {
		Job buildJob = new Job("Invoking Js Builder for classpath change") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					project.build(IncrementalProjectBuilder.FULL_BUILD,
							"org.eclipse.wst.jsdt.core.javascriptValidator", null, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}

				return Status.OK_STATUS;
			}
		};
		buildJob.setPriority(Job.LONG);
		buildJob.schedule();
		ValBuilderJob.validateProject(project, null,
				IncrementalProjectBuilder.FULL_BUILD);	
	}
	
	/**
	 * Checks for valid short name length and characters.
	 * @param shortName
	 * @return
	 */
	public static MessageManager isValidShortName(String shortName) {
		String trimName = shortName.trim(); 
		//check for length of shortname
		if(trimName.trim().length() ==0 || trimName.trim().length() > 50){
			return new MessageManager(S40Messages.InvalidShortNameLength, IMessageProvider.ERROR);
		}
		//short name should not end or start with space
		if(shortName.charAt(0) == ' ' || shortName.charAt(shortName.length()-1) == ' '){
			return new MessageManager(S40Messages.InavliShortNameStartwithSpace, IMessageProvider.ERROR);
		}
		// Check convertible to Utf-8
		Pattern pattern = Pattern.compile(REGEX_FOR_UTF8);
		Matcher matcher = pattern.matcher(shortName);
		if (!matcher.matches()) {
			return new MessageManager(S40Messages.InvalidShortNameSpecialChars, IMessageProvider.ERROR);
		}

		return null;
	}

	public static String getWAMHost() {
		return ServerConfig.getInstance().getWAMHost();
	}

	public static String getVisionServer() {
		return ServerConfig.getInstance().getVisionServer();
	}

	public static String getNetworkLogfileName() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + "/networkinfo.log";
	}
    	
	public static String getCurrentLocalTimeStamp() {
		java.util.Date curDate = new Date(System.currentTimeMillis());
		return timeStampFormat.format(curDate);
	}
	
	/**
	 * Development mode, enabled by passing "-DdevMode=true" as a JVM argument.
	 * @return true, if run in development mode; false, otherwise.
	 */
	public static boolean isDevMode() {
		return Boolean.getBoolean("devMode");
	}
	
	public static Object queryWebAppByEmail(String emailAddress) {
		
		QueryResponse queryResponse = null;
		try {
			queryResponse = S40WAMUploader.queryWebAppByEmail(emailAddress);
		} catch (WAMException e) {
			e.printStackTrace();
			Activator.log(IStatus.ERROR, S40Messages.ErrorInQueryWebApp, e);
		}

		Map<String, String> info = new HashMap<String, String>();
		String response = (queryResponse == null || queryResponse.getCode() != QueryResponse.SUCCESS) ? "1" : "0";
		info.put("response_code", response);

		return info;
	}

	/**
	 * @param version
	 * @return source library
	 */
	public static URL getSourceLibraryforVersion(String version) {
		if(!isValidRuntimeVersion(version))
			return null;
		MWLLibLoader loader = getMWLLibLoader();
		return loader.getSourceLibraryforVersion(version);
	}


	/**
	 * @param model
	 * @return the first valid runtime version declared in the model, or null
	 */
	public static String getMwlLibVersionforProjectModel(W3CWidgetModel model) {
		String version = null;
		List<W3CFeatureElement> featureList = model.getFeatureList();
		if(featureList!=null){
			for(W3CFeatureElement element : featureList){
				String name = element.getName();
				String uriPrefix = "nokia://s40.nokia.com/SAWRT/";
				if(name!=null && name.trim().startsWith(uriPrefix)){
					version = name.trim().substring(uriPrefix.length());
					if(isValidRuntimeVersion(version))
						return version;
				}
				
			}
		}
		
		return null;
	}	
	/**
	 * @return
	 */
	public static String getProductionWAMHost() {
		return ServerConfig.getInstance().getProductionWAMHost();
	}
	
	/**
	 * Replaces the host segment of the upload URL with the
	 * visionServer (the ACA assigned to the environment).
	 * @param originalURL
	 * @return
	 */
	public static String replaceACAInUploadURL(String originalURL) {
		String url = "";
		String[] segments = originalURL.split("/");
		segments[2] = getVisionServer().trim();
		for (int i = 0; i < segments.length; i++) {
			if (i == segments.length - 1) {
				url += segments[i];
			} else {
				url += segments[i] + "/";
			}
		}
		return url;
	}
}
