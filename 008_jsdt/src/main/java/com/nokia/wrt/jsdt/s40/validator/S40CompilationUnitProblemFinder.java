package com.nokia.wrt.jsdt.s40.validator;

import com.nokia.wrt.jsdt.Activator;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IJavaScriptModelStatusConstants;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.IJsGlobalScopeContainer;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.WorkingCopyOwner;
import org.eclipse.wst.jsdt.core.compiler.CategorizedProblem;
import org.eclipse.wst.jsdt.core.compiler.IProblem;
import org.eclipse.wst.jsdt.internal.compiler.ASTVisitor;
import org.eclipse.wst.jsdt.internal.compiler.ICompilerRequestor;
import org.eclipse.wst.jsdt.internal.compiler.IErrorHandlingPolicy;
import org.eclipse.wst.jsdt.internal.compiler.IProblemFactory;
import org.eclipse.wst.jsdt.internal.compiler.ast.CompilationUnitDeclaration;
import org.eclipse.wst.jsdt.internal.compiler.ast.Expression;
import org.eclipse.wst.jsdt.internal.compiler.ast.FieldReference;
import org.eclipse.wst.jsdt.internal.compiler.ast.MessageSend;
import org.eclipse.wst.jsdt.internal.compiler.ast.SingleNameReference;
import org.eclipse.wst.jsdt.internal.compiler.env.INameEnvironment;
import org.eclipse.wst.jsdt.internal.compiler.impl.CompilerOptions;
import org.eclipse.wst.jsdt.internal.compiler.lookup.BlockScope;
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
 * JSDT 2.0 reports no unresolved or deprecated functions itself, so the calls on the objects that
 * the project's S40 library (widget.js, mwl.js) declares, such as mwl, are checked here against
 * the functions the library declares for their type, and navigator.geolocation and its calls are
 * reported when the library declares no geolocation.
 */
@SuppressWarnings("restriction")
public class S40CompilationUnitProblemFinder extends CompilationUnitProblemFinder {

	public static final String S40_PROBLEM = "com.nokia.wrt.jsdt.s40jsdtproblem"; //$NON-NLS-1$

	private static final String S40_CONTAINER = "com.nokia.wrt.s40"; //$NON-NLS-1$

	private static final String GEOLOCATION = "geolocation"; //$NON-NLS-1$

	private static final List<String> GEOLOCATION_FUNCTIONS = Arrays.asList(
			"getCurrentPosition", "watchPosition", "clearWatch"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** var name = new Type( */
	private static final Pattern OBJECT = Pattern.compile("var\\s+(\\w+)\\s*=\\s*new\\s+(\\w+)\\s*\\("); //$NON-NLS-1$

	/** An optional doc comment, then Type.prototype.name = and whether a function follows */
	private static final Pattern MEMBER = Pattern.compile(
			"(/\\*\\*(?:[^*]|\\*(?!/))*\\*/\\s*)?(\\w+)\\.prototype\\.(\\w+)\\s*=\\s*(function)?"); //$NON-NLS-1$

	/** The declarations of each S40 library container (path), read once */
	private static final Map<String, Library> LIBRARIES = new HashMap<String, Library>();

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
			Library library = getLibrary(project);
			if (unit != null && library != null) {
				checkLibraryCalls(unit, library, finder);
			}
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
	 * Reports each call of a function that the library does not declare for the type of the
	 * library object it is called on (an error), or declares deprecated (a warning), and the
	 * geolocation of navigator and its calls when the library declares no geolocation.
	 */
	private static void checkLibraryCalls(final CompilationUnitDeclaration unit,
			final Library library, final S40CompilationUnitProblemFinder finder) {
		final boolean noGeolocation = !library.members.contains(GEOLOCATION);
		unit.traverse(new ASTVisitor() {
			@Override
			public boolean visit(MessageSend send, BlockScope scope) {
				if (send.selector == null) {
					return true; // a call of a function expression: its body is checked
				}
				String receiver = name(send.receiver);
				String selector = new String(send.selector);
				String type = library.objects.get(receiver);
				Map<String, Boolean> functions = library.functions.get(type);
				if (functions != null && functions.get(selector) == null) {
					report(IProblem.UndefinedMethod, type, send, ProblemSeverities.Error);
				} else if (functions != null && functions.get(selector)) {
					report(IProblem.UsingDeprecatedMethod, type, send, ProblemSeverities.Warning);
				} else if (noGeolocation && GEOLOCATION.equals(receiver)
						&& GEOLOCATION_FUNCTIONS.contains(selector)) {
					report(IProblem.UndefinedFunction, "", send, ProblemSeverities.Error); //$NON-NLS-1$
				}
				return true;
			}

			@Override
			public boolean visit(FieldReference field, BlockScope scope) {
				if (noGeolocation && GEOLOCATION.equals(new String(field.token))
						&& "navigator".equals(name(field.receiver))) { //$NON-NLS-1$
					String[] arguments = { GEOLOCATION };
					finder.problemReporter.handle(IProblem.UndefinedField, arguments, arguments,
							ProblemSeverities.Error, field.sourceStart, field.sourceEnd, unit,
							unit.compilationResult);
				}
				return true;
			}

			/** Arguments as JSDT gives them: type, function, parameter types */
			private void report(int id, String type, MessageSend send, int severity) {
				StringBuilder parameters = new StringBuilder();
				for (int i = 0; send.arguments != null && i < send.arguments.length; i++) {
					Expression argument = send.arguments[i];
					parameters.append(i == 0 ? "" : ", ").append(argument.resolvedType == null ? "any" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							: new String(argument.resolvedType.readableName()));
				}
				String[] arguments = { type, new String(send.selector), parameters.toString() };
				finder.problemReporter.handle(id, arguments, arguments, severity,
						(int) (send.nameSourcePosition >>> 32), send.sourceEnd, unit,
						unit.compilationResult);
			}
		}, unit.scope);
	}

	/** The last name of a name or field reference: mwl, navigator, geolocation; else null */
	private static String name(Expression expression) {
		if (expression instanceof SingleNameReference) {
			return new String(((SingleNameReference) expression).token);
		}
		return expression instanceof FieldReference ? new String(((FieldReference) expression).token)
				: null;
	}

	/**
	 * The declarations of the library files of the project's S40 container, or null when the
	 * include path has none.
	 */
	private static Library getLibrary(JavaProject project) throws JavaScriptModelException {
		for (IIncludePathEntry entry : project.getRawIncludepath()) {
			if (entry.getEntryKind() != IIncludePathEntry.CPE_CONTAINER
					|| !S40_CONTAINER.equals(entry.getPath().segment(0))) {
				continue;
			}
			synchronized (LIBRARIES) {
				Library library = LIBRARIES.get(entry.getPath().toString());
				if (library == null) {
					library = new Library();
					IJsGlobalScopeContainer container = JavaScriptCore.getJsGlobalScopeContainer(
							entry.getPath(), project);
					for (IIncludePathEntry file : container == null ? new IIncludePathEntry[0]
							: container.getIncludepathEntries()) {
						if (file != null) {
							library.read(file.getPath().toFile());
						}
					}
					LIBRARIES.put(entry.getPath().toString(), library);
				}
				return library;
			}
		}
		return null;
	}

	/**
	 * Library objects with their type, the functions of each type (true when deprecated) and the
	 * names of all members.
	 */
	private static final class Library {
		final Map<String, String> objects = new HashMap<String, String>();
		final Map<String, Map<String, Boolean>> functions = new HashMap<String, Map<String, Boolean>>();
		final Set<String> members = new HashSet<String>();

		void read(java.io.File file) {
			String text;
			try {
				text = new String(Files.readAllBytes(file.toPath()), "UTF-8"); //$NON-NLS-1$
			} catch (IOException e) {
				Activator.log(file.toString(), e);
				return;
			}
			Matcher object = OBJECT.matcher(text);
			while (object.find()) {
				objects.put(object.group(1), object.group(2));
			}
			Matcher member = MEMBER.matcher(text);
			while (member.find()) {
				members.add(member.group(3));
				if (member.group(4) != null) {
					if (!functions.containsKey(member.group(2))) {
						functions.put(member.group(2), new HashMap<String, Boolean>());
					}
					functions.get(member.group(2)).put(member.group(3), member.group(1) != null
							&& member.group(1).contains("@deprecated")); //$NON-NLS-1$
				}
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
