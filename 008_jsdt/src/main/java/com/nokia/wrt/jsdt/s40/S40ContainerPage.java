/*
 * Container page that offers the S40 runtime library: getSelection always returns a container
 * entry for the fixed id com.nokia.wrt.s40, with no version segment.
 */
package com.nokia.wrt.jsdt.s40;

import com.nokia.wrt.jsdt.core.GlobalScopeContainerPage;

import org.eclipse.core.runtime.Path;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.JavaScriptCore;

public class S40ContainerPage extends GlobalScopeContainerPage {
	private static final String CONTAINER_ID = "com.nokia.wrt.s40"; //$NON-NLS-1$

	public S40ContainerPage() {
		super("S40ContainerPage", "Nokia S40 Runtime"); //$NON-NLS-1$
	}
	
	@Override
	public IIncludePathEntry getSelection() {
		// A new entry is built on every call.
		return JavaScriptCore.newContainerEntry(new Path(CONTAINER_ID));
	}

	@Override
	protected String getLabelText() {
		return "Nokia S40 Library"; //$NON-NLS-1$
	}
}
