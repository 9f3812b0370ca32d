/*
 * Hooks S40 checks into JSDT validation by running S40CompilationUnitProblemFinder on each file
 * during builds and reconciles. Both paths skip files that Util.skipValdationforFile flags. Both
 * read the problems the finder files under the S40 key and keep only those whose message
 * MWLValidationMessages recognizes as MWL-specific. A build records the kept problems on each
 * file, while a reconcile merges them with problems the context already holds under that key.
 */
package com.nokia.wrt.jsdt.s40.validator;

import com.nokia.wrt.core.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.compiler.BuildContext;
import org.eclipse.wst.jsdt.core.compiler.CategorizedProblem;
import org.eclipse.wst.jsdt.core.compiler.ReconcileContext;
import org.eclipse.wst.jsdt.core.compiler.ValidationParticipant;
import org.eclipse.wst.jsdt.internal.core.CompilationUnit;
import org.eclipse.wst.jsdt.internal.core.DefaultWorkingCopyOwner;

public class S40ValidationParticipant extends ValidationParticipant {

  /**
   * Active for every project; which files get checked is decided per file in the build and
   * reconcile hooks.
   */
  public boolean isActive(IJavaScriptProject project) {
    return true;
  }
   
	public int aboutToBuild(IJavaScriptProject javaScriptProject) {
		return READY_FOR_BUILD;
	}

  public void buildStarting(BuildContext[] files, boolean isBatch) {

    for (int i = 0; i < files.length; i++) {
      IFile file = files[i].getFile();
			// A skipped file gets no recordNewProblems call in this build.
			if (Util.skipValdationforFile(file)) {
				continue;
			}
			try {
        IJavaScriptUnit unitElement = (CompilationUnit)JavaScriptCore.create(file);
        // A build reads the saved resource from disk, unlike reconcile, which prefers the working
        // copy's contents.
        char[] contents = org.eclipse.wst.jsdt.internal.core.util.Util.getResourceContentsAsCharArray(file);
        HashMap problems = new HashMap(0);
        // 7: reconcile flags
        S40CompilationUnitProblemFinder.process(unitElement, contents, DefaultWorkingCopyOwner.PRIMARY,
            problems, true, 7, new NullProgressMonitor());
        CategorizedProblem[] cproblems = (CategorizedProblem[]) problems.get(S40CompilationUnitProblemFinder.S40_PROBLEM);
				// Turns a missing key into an empty array, so recordNewProblems is never passed
				// null.
				cproblems = cleanupProblems(cproblems);
        files[i].recordNewProblems(cproblems);
      }
      catch (JavaScriptModelException e) {
        // A failure is only printed, and the loop goes on to the next file.
        e.printStackTrace();
      }
    }
  }
  
  public void reconcile(ReconcileContext context) {
    try {
      IJavaScriptUnit jsUnit = context.getWorkingCopy();
      IFile file = (IFile) jsUnit.getResource();
			if (Util.skipValdationforFile(file)) {
				return;
			}

      // A CompilationUnit working copy supplies its in-memory contents, which include unsaved
      // edits; any other unit falls back to the file on disk.
      char[] contents = jsUnit instanceof CompilationUnit ? ((CompilationUnit)jsUnit).getContents() : org.eclipse.wst.jsdt.internal.core.util.Util
          .getResourceContentsAsCharArray(file);
      HashMap curProblems = new HashMap(0);
      S40CompilationUnitProblemFinder.process(jsUnit, contents, DefaultWorkingCopyOwner.PRIMARY,
          curProblems, true, 7, new NullProgressMonitor());
      updateProblemstoContext(context, curProblems);
    } catch (JavaScriptModelException e) {
      e.printStackTrace();
    }
  }

	/**
	 * New problems come first, followed by those already in the context. For example, 3 found
	 * problems with 1 MWL-specific, plus 2 already in the context, put 3 problems back under the
	 * S40 key. Duplicates are not removed.
	 */
	private void updateProblemstoContext(ReconcileContext context, HashMap curProblems) {
		CategorizedProblem[] cproblems = (CategorizedProblem[]) curProblems.get(S40CompilationUnitProblemFinder.S40_PROBLEM);
		cproblems = cleanupProblems(cproblems);
		curProblems.put(S40CompilationUnitProblemFinder.S40_PROBLEM, cproblems);
		List<CategorizedProblem> problems = new ArrayList<CategorizedProblem>(0);
		if (cproblems != null) {
			for (CategorizedProblem problem : cproblems) {
				if (problem != null) {
					problems.add(problem);
				}
			}
		}

		// include the problems already present in the context
		CategorizedProblem[] otherProblems = context.getProblems(S40CompilationUnitProblemFinder.S40_PROBLEM);
		if (otherProblems != null) {
			for (CategorizedProblem problem : otherProblems) {
				if (problem != null) {
					problems.add(problem);
				}
			}
		}
		CategorizedProblem[] finalProblems = new CategorizedProblem[problems.size()];
		problems.toArray(finalProblems);

		context.putProblems(S40CompilationUnitProblemFinder.S40_PROBLEM, finalProblems);
	}

	/**
	 * A null input gives an empty array. Null entries and messages that are not MWL-specific are
	 * dropped, and the rest keep their order.
	 */
	private CategorizedProblem[] cleanupProblems(CategorizedProblem[] problems) {
		if(problems == null) {
			return new CategorizedProblem[0];
		}
		List<CategorizedProblem> prbList = new ArrayList<CategorizedProblem>(0);
		for (CategorizedProblem problem : problems) {
			if(problem != null) {
				String msg = problem.getMessage();
				if(MWLValidationMessages.isMWLSpecificValidationMsg(msg)) {
					prbList.add(problem);
				}
			}
		}
		
		CategorizedProblem[] finalproblems = new CategorizedProblem[prbList.size()];
		prbList.toArray(finalproblems);
		return finalproblems;
	}
}
