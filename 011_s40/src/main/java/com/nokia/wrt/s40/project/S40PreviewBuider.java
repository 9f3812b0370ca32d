package com.nokia.wrt.s40.project;

import com.nokia.wrt.core.packager.WRTPackagerConstants;
import com.nokia.wrt.s40.validator.S40WidgetValidator;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * S40 Validation builder.
 * Gets triggered during an AutoBuild or Manual Build on the project
 *
 */
public class S40PreviewBuider extends IncrementalProjectBuilder {
	private IProject project;
	public static final String BUILDER_ID = "com.nokia.wrt.s40.S40PreviewBuilder"; //$NON-NLS-1$
	private S40WidgetValidator validator = null;
	
	/**
	 * Once a removal has been seen, every later visit returns false and the rest of the tree is
	 * skipped.
	 */
	class DeltaVisitor implements IResourceDeltaVisitor {
		boolean finished = false;
		@Override
		public boolean visit(IResourceDelta delta) throws CoreException {
			if(finished)
				return false;
			IResource resource = delta.getResource();
			String exclude = null;
			switch (delta.getKind()) {
				case IResourceDelta.ADDED:	
					// Added or changed files are validated one by one, unless they carry the
					// exclude property.
					exclude = resource.getPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY);
					if (resource instanceof IFile && exclude == null)
						getValidator().validate(resource);
				break;
				case IResourceDelta.REMOVED:
					//validate the whole project and stop visiting
					getValidator().validate(resource.getProject());
					finished = true;
				break;
				case IResourceDelta.CHANGED:
					exclude = resource.getPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY);
					if (resource instanceof IFile && exclude == null)
						getValidator().validate(resource);
				break;
			}
			// Children of an excluded folder or project are not visited.
			if(exclude != null && !(resource instanceof IFile))
				return false;
			return true;
		}
	}
	
	/**
	 * Method to return the instance of the S40 validator
	 * @return S40WidgetValidator
	 */
	private S40WidgetValidator getValidator(){
		// Created lazily and reused for later builds by this builder instance.
		if(validator == null)
			validator = new S40WidgetValidator();
		return validator;
	}
	
	/**
	 * Method is called during AutoBuild or Manual validation by the user
	 * @param kind - Type of build
	 * @param args - Arguments for the build
	 * @param monitor - Eclipse specific monitor for the SDK, eg- to cancel the operation
	 * @return IProject - Array of projects to work on
	 */
	@Override
	protected IProject[] build(int kind, @SuppressWarnings("rawtypes") Map args,
			IProgressMonitor monitor) throws CoreException {
		project = getProject();
		if (kind == FULL_BUILD) {
			fullBuild(monitor);
		} else {
			IResourceDelta delta = getDelta(project);
			// With no recorded delta a full validation is done instead.
			if (delta != null) {
				incrementalBuild(delta, monitor);
			} else {
				fullBuild(monitor);
			}
		}
		// Null means no deltas of other projects are requested for the next build.
		return null;
	}
	
	/**
	 * Method is called to perform a FULL BUILD on the project
	 * @param monitor - Eclipse specific monitor for the SDK, eg- to cancel the operation
	 */
	protected void fullBuild(IProgressMonitor monitor) throws CoreException {
		getValidator().validate(project, false);
	}
	
	/**
	 * Method is called to perform a INCREMENTAL BUILD on the project
	 * @param delta - resource changes since the last build
	 * @param monitor - Eclipse specific monitor for the SDK, eg- to cancel the operation
	 */
	protected void incrementalBuild(IResourceDelta delta,
			IProgressMonitor monitor) throws CoreException {
		delta.accept(new DeltaVisitor());
	}
	
	/**
	 * Method is called when the user cleans the project.
	 * This is not a build it is cleaning the project.
	 * Whenever this is called it will delete the snapshot.wgt
	 * file.
	 */
	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException{
		super.clean(monitor);
		// Clean removes only .upload/snapshot.wgt. The delete is forced and runs without a
		// progress monitor.
		IFolder uploadFolder = getProject().getFolder(".upload");
		if(uploadFolder.exists()) {
			IFile wgtFile = uploadFolder.getFile("snapshot.wgt");
			if(wgtFile.exists()) {
				wgtFile.delete(true, null);
			}
		}
	}
}
