package com.nokia.wrt.jsdt.s40.validator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IJavaScriptModelStatusConstants;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.WorkingCopyOwner;
import org.eclipse.wst.jsdt.core.compiler.CategorizedProblem;
import org.eclipse.wst.jsdt.internal.compiler.ICompilerRequestor;
import org.eclipse.wst.jsdt.internal.compiler.IErrorHandlingPolicy;
import org.eclipse.wst.jsdt.internal.compiler.IProblemFactory;
import org.eclipse.wst.jsdt.internal.compiler.ast.CompilationUnitDeclaration;
import org.eclipse.wst.jsdt.internal.compiler.env.INameEnvironment;
import org.eclipse.wst.jsdt.internal.compiler.impl.CompilerOptions;
import org.eclipse.wst.jsdt.internal.compiler.problem.DefaultProblem;
import org.eclipse.wst.jsdt.internal.compiler.problem.ProblemSeverities;
import org.eclipse.wst.jsdt.internal.core.BasicCompilationUnit;
import org.eclipse.wst.jsdt.internal.core.CancelableProblemFactory;
import org.eclipse.wst.jsdt.internal.core.CompilationUnit;
import org.eclipse.wst.jsdt.internal.core.CompilationUnitProblemFinder;
import org.eclipse.wst.jsdt.internal.core.JavaProject;
import org.eclipse.wst.jsdt.internal.core.PackageFragment;
import org.eclipse.wst.jsdt.internal.core.util.Util;

/**
 * Resolves a JavaScript unit against the project's include path (which holds the S40 library
 * container) with the reference checks switched on whatever the project settings are, and files
 * every problem under {@link #S40_PROBLEM} with that marker type. Callers keep the MWL ones.
 */
@SuppressWarnings("restriction")
public class S40CompilationUnitProblemFinder extends CompilationUnitProblemFinder {

	public static final String S40_PROBLEM = "com.nokia.wrt.jsdt.s40jsdtproblem"; //$NON-NLS-1$

	protected S40CompilationUnitProblemFinder(INameEnvironment environment,
			IErrorHandlingPolicy policy, CompilerOptions compilerOptions,
			ICompilerRequestor requestor, IProblemFactory problemFactory) {
		super(environment, policy, compilerOptions, requestor, problemFactory);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static CompilationUnitDeclaration process(IJavaScriptUnit unitElement, char[] contents,
			WorkingCopyOwner workingCopyOwner, HashMap problems, boolean creatingAST,
			int reconcileFlags, IProgressMonitor monitor) throws JavaScriptModelException {
		JavaProject project = (JavaProject) unitElement.getJavaScriptProject();
		S40CancelableNameEnvironment environment = null;
		CancelableProblemFactory problemFactory = null;
		S40CompilationUnitProblemFinder finder = null;
		try {
			environment = new S40CancelableNameEnvironment(project, workingCopyOwner, monitor);
			if (unitElement instanceof CompilationUnit) {
				// The unit is resolved from the given contents, not from its indexed copy.
				environment.setUnitToSkip((CompilationUnit) unitElement);
				environment.setCompilationUnit((CompilationUnit) unitElement);
			}
			problemFactory = new CancelableProblemFactory(monitor);
			Map options = project.getOptions(true);
			options.put(JavaScriptCore.COMPILER_SEMANTIC_VALIDATION, JavaScriptCore.ENABLED);
			options.put(JavaScriptCore.UNRESOLVED_METHOD_REFERENCE, JavaScriptCore.ERROR);
			options.put(JavaScriptCore.UNRESOLVED_FIELD_REFERENCE, JavaScriptCore.ERROR);
			options.put(JavaScriptCore.COMPILER_PB_UNDEFINED_FIELD, JavaScriptCore.ERROR);
			options.put(JavaScriptCore.COMPILER_PB_DEPRECATION, JavaScriptCore.WARNING);
			finder = new S40CompilationUnitProblemFinder(environment, getHandlingPolicy(),
					getCompilerOptions(options, creatingAST,
							(reconcileFlags & CompilationUnit.ENABLE_STATEMENTS_RECOVERY) != 0),
					getRequestor(), problemFactory);
			PackageFragment fragment = (PackageFragment) unitElement
					.getAncestor(IJavaScriptElement.PACKAGE_FRAGMENT);
			char[][] packageName = fragment == null ? null : Util.toCharArrays(fragment.names);
			CompilationUnitDeclaration unit = finder.resolve(new BasicCompilationUnit(contents,
					packageName, unitElement.getPath().toString(), unitElement), true, true, true);
			CategorizedProblem[] found = unit == null ? null : unit.compilationResult.getProblems();
			if (found != null && found.length > 0) {
				CategorizedProblem[] s40Problems = new CategorizedProblem[found.length];
				for (int i = 0; i < found.length; i++) {
					s40Problems[i] = new S40Problem(found[i]);
				}
				problems.put(S40_PROBLEM, s40Problems);
			}
			return unit;
		} catch (OperationCanceledException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new JavaScriptModelException(e, IJavaScriptModelStatusConstants.VALIDATION_FAILURE);
		} finally {
			if (environment != null) {
				environment.monitor = null;
			}
			if (problemFactory != null) {
				problemFactory.monitor = null;
			}
			if (finder != null) {
				finder.lookupEnvironment.reset();
			}
		}
	}

	/**
	 * A copy of a compiler problem that becomes a marker of the S40 problem type.
	 */
	private static final class S40Problem extends DefaultProblem {

		S40Problem(CategorizedProblem problem) {
			super(problem.getOriginatingFileName(), problem.getMessage(), problem.getID(),
					problem.getArguments(),
					problem.isError() ? ProblemSeverities.Error : ProblemSeverities.Warning,
					problem.getSourceStart(), problem.getSourceEnd(),
					problem.getSourceLineNumber(),
					problem instanceof DefaultProblem ? ((DefaultProblem) problem)
							.getSourceColumnNumber() : 0);
		}

		@Override
		public String getMarkerType() {
			return S40_PROBLEM;
		}
	}
}
