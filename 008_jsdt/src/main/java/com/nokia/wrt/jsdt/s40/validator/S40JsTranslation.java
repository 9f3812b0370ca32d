package com.nokia.wrt.jsdt.s40.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.WorkingCopyOwner;
import org.eclipse.wst.jsdt.core.compiler.CategorizedProblem;
import org.eclipse.wst.jsdt.web.core.internal.Logger;
import org.eclipse.wst.jsdt.web.core.javascript.JsTranslation;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class S40JsTranslation extends JsTranslation {
	private List<CategorizedProblem> problemsList = new ArrayList<CategorizedProblem>(0);
	/**
	 * Zero-length array used only as the lock object for reconcileCompilationUnit. It is set in
	 * the constructor, so it is never null after construction.
	 */
	private byte[] fLock = null;
	
	private IProgressMonitor fProgressMonitor = null;

	public S40JsTranslation(IStructuredDocument htmlDocument, IJavaScriptProject javaProj, boolean listenForChanges) {
		super(htmlDocument, javaProj, listenForChanges);
		fLock = new byte[0];
	}
	
	/**
	 * All actual calls should be synchronized over fLock
	 */
	public void reconcileCompilationUnit() {
		IJavaScriptUnit cu = getCompilationUnit();
		// Without a compilation unit there is nothing to check, and the problem list stays as it
		// was.
		if(cu == null) {
			return;
		}
		
		try {
			synchronized (fLock) {
				WorkingCopyOwner workingCopyOwner = getWorkingCopyOwner();
				HashMap problems = new HashMap(0);
				// 7: reconcile flags
				S40CompilationUnitProblemFinder.process(cu, cu.getBuffer().getCharacters(), workingCopyOwner, problems, true, 7, getProgressMonitor());
				// Only problems filed under the S40 problem key are kept, in place of those of the
				// last reconcile. A missing key or null entries add nothing.
				problemsList.clear();
				CategorizedProblem[] categorizedProblems = (CategorizedProblem[]) problems.get(S40CompilationUnitProblemFinder.S40_PROBLEM);
				if(categorizedProblems != null) {
					for (CategorizedProblem cp : categorizedProblems) {
						if(cp != null) {
							problemsList.add(cp);
						}
					}
				}
			}
		} catch (JavaScriptModelException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Created on first use and then reused. A NullProgressMonitor reports progress nowhere.
	 */
	private IProgressMonitor getProgressMonitor() {
		if(fProgressMonitor == null) {
			fProgressMonitor = new NullProgressMonitor();
		}
		return fProgressMonitor;
	}
	
	/**
	 * Returns the live list, not a copy. Each reconcile replaces its content, so callers see
	 * later reconciles.
	 */
	public List getProblems() {
		return problemsList;
	}
}
