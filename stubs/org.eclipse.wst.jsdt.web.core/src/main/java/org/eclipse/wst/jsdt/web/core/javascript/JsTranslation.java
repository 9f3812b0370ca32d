// Stand-in for JSDT Web's JsTranslation: the JavaScript of an HTML page as a JavaScript unit of the project. The
// unit's text is the page with everything but the content of its script elements blanked out (line breaks kept),
// so its offsets are those of the page; reconciling it collects the unit's problems.
package org.eclipse.wst.jsdt.web.core.javascript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.IPackageFragment;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.WorkingCopyOwner;
import org.eclipse.wst.jsdt.core.compiler.CategorizedProblem;
import org.eclipse.wst.jsdt.core.compiler.IProblem;
import org.eclipse.wst.jsdt.internal.core.CompilationUnitProblemFinder;
import org.eclipse.wst.jsdt.web.core.internal.Logger;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JsTranslation {

	private final IStructuredDocument htmlDocument;
	private final IJavaScriptProject javaProject;
	private final List<IProblem> problems = new ArrayList<IProblem>();
	private IJavaScriptUnit compilationUnit;
	private WorkingCopyOwner workingCopyOwner;
	private boolean stale = true;
	/**
	 * @param listenForChanges whether edits of the page are taken into the unit
	 */
	public JsTranslation(IStructuredDocument htmlDocument, IJavaScriptProject javaProj, boolean listenForChanges) {
		this.htmlDocument = htmlDocument;
		this.javaProject = javaProj;
		if (listenForChanges) {
			htmlDocument.addDocumentListener(new IDocumentListener() {
				public void documentAboutToBeChanged(DocumentEvent event) {
				}

				public void documentChanged(DocumentEvent event) {
					stale = true;
				}
			});
		}
	}

	public WorkingCopyOwner getWorkingCopyOwner() {
		if (workingCopyOwner == null) {
			workingCopyOwner = new WorkingCopyOwner() {
			};
		}
		return workingCopyOwner;
	}

	/**
	 * The working copy holding the page's script, in the folder of the page (named after it, with ".js" added);
	 * null when it cannot be made.
	 */
	public synchronized IJavaScriptUnit getCompilationUnit() {
		try {
			if (compilationUnit == null) {
				IFile page = getPage();
				IPackageFragment fragment = page == null ? null
						: javaProject.findPackageFragment(page.getParent().getFullPath());
				if (fragment == null) {
					fragment = javaProject.getPackageFragmentRoot(javaProject.getProject()).getPackageFragment(""); //$NON-NLS-1$
				}
				String name = (page == null ? "page.html" : page.getName()) + ".js"; //$NON-NLS-1$ //$NON-NLS-2$
				compilationUnit = fragment.getJavaScriptUnit(name).getWorkingCopy(getWorkingCopyOwner(), null,
						new NullProgressMonitor());
			}
			if (stale) {
				stale = false;
				compilationUnit.getBuffer().setContents(getJsText());
			}
		} catch (JavaScriptModelException e) {
			Logger.logException(e);
			return null;
		}
		return compilationUnit;
	}

	private IFile getPage() {
		ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(htmlDocument);
		return buffer == null ? null : FileBuffers.getWorkspaceFileAtLocation(buffer.getLocation());
	}

	/** The page text with all but the content of script elements replaced by spaces. */
	private String getJsText() {
		String text = htmlDocument.get();
		char[] js = new char[text.length()];
		for (int i = 0; i < js.length; i++) {
			char c = text.charAt(i);
			js[i] = c == '\n' || c == '\r' ? c : ' ';
		}
		IStructuredModel model = StructuredModelManager.getModelManager().getModelForRead(htmlDocument);
		if (model != null) {
			try {
				if (model instanceof IDOMModel) {
					NodeList scripts = ((IDOMModel) model).getDocument().getElementsByTagName("script"); //$NON-NLS-1$
					for (int i = 0; i < scripts.getLength(); i++) {
						for (Node n = scripts.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
							if (n.getNodeType() == Node.TEXT_NODE && n instanceof IDOMNode) {
								int start = ((IDOMNode) n).getStartOffset();
								int end = Math.min(((IDOMNode) n).getEndOffset(), js.length);
								text.getChars(start, end, js, start);
							}
						}
					}
				}
			} finally {
				model.releaseFromRead();
			}
		}
		return new String(js);
	}

	/** Checks the unit; its problems (of every marker type) replace those collected before. */
	public void reconcileCompilationUnit() {
		IJavaScriptUnit unit = getCompilationUnit();
		if (unit == null) {
			return;
		}
		try {
			synchronized (this) {
				HashMap<String, CategorizedProblem[]> found = new HashMap<String, CategorizedProblem[]>();
				CompilationUnitProblemFinder.process(unit, unit.getBuffer().getCharacters(), getWorkingCopyOwner(),
						found, true, IJavaScriptUnit.FORCE_PROBLEM_DETECTION | IJavaScriptUnit.ENABLE_STATEMENTS_RECOVERY
								| IJavaScriptUnit.ENABLE_BINDINGS_RECOVERY, new NullProgressMonitor());
				problems.clear();
				for (CategorizedProblem[] list : found.values()) {
					problems.addAll(Arrays.asList(list));
				}
			}
		} catch (JavaScriptModelException e) {
			Logger.logException(e);
		}
	}

	/** The problems of the last reconcile. */
	public List getProblems() {
		return new ArrayList<IProblem>(problems);
	}
}
