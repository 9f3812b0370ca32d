/*
 * Both constructors pass their arguments through to CancelableNameEnvironment and then set the
 * inherited monitor field themselves. setUnitToSkip writes the inherited unitToSkip field and may
 * be called at any time after construction.
 */
package com.nokia.wrt.jsdt.s40.validator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.WorkingCopyOwner;
import org.eclipse.wst.jsdt.internal.compiler.env.ICompilationUnit;
import org.eclipse.wst.jsdt.internal.core.CancelableNameEnvironment;
import org.eclipse.wst.jsdt.internal.core.JavaProject;
import org.eclipse.wst.jsdt.internal.core.search.IRestrictedAccessBindingRequestor;

/**
 * A CancelableNameEnvironment that keeps the given progress monitor and
 * allows the compilation unit to skip to be set from outside.
 */
public class S40CancelableNameEnvironment extends CancelableNameEnvironment {

	@SuppressWarnings("deprecation")
	public S40CancelableNameEnvironment(JavaProject project, WorkingCopyOwner owner,
			IProgressMonitor monitor) throws JavaScriptModelException {
		super(project, owner, monitor);
		// Set after the super call, so the field holds this monitor whatever the superclass
		// constructor stored.
		this.monitor = monitor;
	}

	@SuppressWarnings("deprecation")
	public S40CancelableNameEnvironment(JavaProject project,
			IRestrictedAccessBindingRequestor requestor, WorkingCopyOwner owner,
			IProgressMonitor monitor) throws JavaScriptModelException {
		super(project, requestor, owner, monitor);
		this.monitor = monitor;
	}

	public void setUnitToSkip(ICompilationUnit cu) {
		this.unitToSkip = cu;
	}

}
