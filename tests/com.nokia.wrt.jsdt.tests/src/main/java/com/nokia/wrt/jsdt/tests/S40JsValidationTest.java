/*
 * Checks that JavaScript validation reports calls to library functions that the project's runtime
 * version lacks or deprecates. It covers three routes: markers left by build and validation,
 * repeated reconciling of a page's embedded script through S40JsTranslation, and reconciling a
 * working copy whose owner routes problems to a requestor. Projects and files come from the
 * S40Projects helpers, which wait for builds and validation before markers are read. Each test
 * creates its own project, so marker lists never mix between tests.
 */
package com.nokia.wrt.jsdt.tests;

import static com.nokia.wrt.jsdt.tests.S40Projects.S40_PROBLEM;
import static com.nokia.wrt.jsdt.tests.S40Projects.create;
import static com.nokia.wrt.jsdt.tests.S40Projects.markers;
import static com.nokia.wrt.jsdt.tests.S40Projects.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.jsdt.s40.validator.S40JsTranslation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.IProblemRequestor;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.core.WorkingCopyOwner;
import org.eclipse.wst.jsdt.core.compiler.IProblem;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.junit.jupiter.api.Test;

/**
 * MWL problems of the JavaScript of a Series 40 web app, from the MWL library of its runtime
 * version.
 */
class S40JsValidationTest {

    private static final String APP = "mwl.addClass('#a', 'on');\nmwl.fooBar(1);\nmwl.loadURL('http://x');\n"
            + "mwl.addSwipeUpListener('#a', null);\nnavigator.geolocation.getCurrentPosition(function(p) {});\n";

    @Test
    void mwlAndGeolocationCallsGetMarkersOnBuild() throws Exception {
        // A null version keeps the newest runtime version that create gives the project.
        IProject project = create("JsMarkers", null);
        IFile app = write(project, "app.js", APP);
        IFile clean = write(project, "clean.js", "mwl.toggleClass('#a', 'on');\nwidget.openURL('http://x');\n");
        // markers sorts the strings, so the two line-5 entries come in character order: "5 error:
        // The..." sorts before "5 error: geo..." because 'T' is below 'g'.
        assertEquals(List.of(
                "2 error: The function fooBar(any) is undefined for the type __mwl",
                "3 warning: The function loadURL(any) from the file __mwl is deprecated",
                "5 error: The function getCurrentPosition(any) is undefined",
                "5 error: geolocation cannot be resolved or is not a field"), markers(app, S40_PROBLEM));
        // Neither toggleClass nor widget.openURL is flagged, so a file with no problems gets an
        // empty list.
        assertEquals(List.of(), markers(clean, S40_PROBLEM));

        // Rewriting app.js with only a valid call must clear the old markers on the next build.
        write(project, "app.js", "mwl.addClass('#a', 'on');\n");
        assertEquals(List.of(), markers(app, S40_PROBLEM));
    }

    @Test
    void runtimeVersionDecidesWhichFunctionsExist() throws Exception {
        IFile app = write(create("JsMarkers10", "1.0"), "app.js", APP);
        assertEquals(List.of(
                "2 error: The function fooBar(any) is undefined for the type __mwl",
                "4 error: The function addSwipeUpListener(any, any) is undefined for the type __mwl",
                "5 error: The function getCurrentPosition(any) is undefined",
                "5 error: geolocation cannot be resolved or is not a field"), markers(app, S40_PROBLEM));
    }

    @Test
    void getCurrentPositionUndefinedForALibraryTypeGetsAMarker() throws Exception {
        // The message names the type Widget, so undefined-function problems on a library type
        // other than mwl also become markers.
        IFile app = write(create("JsPosition", null), "app.js", "widget.getCurrentPosition(function(p) {});\n");
        assertEquals(List.of("1 error: The function getCurrentPosition(any) is undefined for the type Widget"),
                markers(app, S40_PROBLEM));
    }

    @Test
    void callsInACalledFunctionExpressionGetMarkers() throws Exception {
        IFile app = write(create("JsFunctionCall", null), "app.js", "(function() {\nmwl.fooBar();\n}());\n");
        assertEquals(List.of("2 error: The function fooBar() is undefined for the type __mwl"),
                markers(app, S40_PROBLEM));
    }

    @Test
    void scriptsOfAPageGetMarkers() throws Exception {
        IFile page = write(create("PageScripts", null), "index.html", "<html>\n<head>\n<script>\n"
                + "mwl.addClass('#a', 'on');\nmwl.fooBar();\n</script>\n</head>\n<body></body>\n</html>\n");
        assertEquals(List.of("5 error: The function fooBar() is undefined for the type __mwl"),
                markers(page, S40_PROBLEM));
    }

    @Test
    void reconcilingAPageAgainGivesItsProblemsOnce() throws Exception {
        IFile page = write(create("PageReconcile", null), "index.html",
                "<html>\n<head>\n<script>\nmwl.fooBar();\n</script>\n</head>\n</html>\n");
        // getModelForEdit must be paired with releaseFromEdit; the finally block releases the
        // model even when an assertion fails.
        IStructuredModel model = StructuredModelManager.getModelManager().getModelForEdit(page);
        try {
            S40JsTranslation translation = new S40JsTranslation(model.getStructuredDocument(),
                    JavaScriptCore.create(page.getProject()), false);
            translation.reconcileCompilationUnit();
            List<String> first = messages(translation.getProblems());
            // A second reconcile on the same translation must give an equal problem list, so
            // problems are replaced and not appended.
            translation.reconcileCompilationUnit();
            assertTrue(first.contains("The function fooBar() is undefined for the type __mwl"), first.toString());
            assertEquals(first, messages(translation.getProblems()));
            translation.getCompilationUnit().discardWorkingCopy();
        } finally {
            model.releaseFromEdit();
        }
    }

    /**
     * getProblems returns an untyped list, so each element is cast to IProblem; an element of any
     * other type throws ClassCastException.
     */
    private static List<String> messages(List<?> problems) {
        List<String> messages = new ArrayList<String>();
        for (Object problem : problems) {
            messages.add(((IProblem) problem).getMessage());
        }
        return messages;
    }

    @Test
    void reconcileReportsMwlProblems() throws Exception {
        // The file starts empty on disk; the text under test only ever lives in the working copy's
        // buffer.
        IFile file = write(create("JsReconcile", null), "edit.js", "");
        final List<String> reported = new ArrayList<String>();
        // isActive returning true lets reconcile pass problems to acceptProblem, which keeps only
        // their messages.
        final IProblemRequestor requestor = new IProblemRequestor() {
            public void acceptProblem(IProblem problem) {
                reported.add(problem.getMessage());
            }

            public void beginReporting() {
            }

            public void endReporting() {
            }

            public boolean isActive() {
                return true;
            }
        };
        // The owner hands the same requestor to every working copy it owns, so this copy's
        // reconcile problems land in reported.
        WorkingCopyOwner owner = new WorkingCopyOwner() {
            @Override
            public IProblemRequestor getProblemRequestor(IJavaScriptUnit unit) {
                return requestor;
            }
        };
        IJavaScriptUnit copy = JavaScriptCore.createCompilationUnitFrom(file).getWorkingCopy(owner, null);
        try {
            copy.getBuffer().setContents("mwl.stopTimer('t');\nmwl.fooBar();\n");
            // The true argument forces problem detection, and NO_AST asks for no syntax tree.
            copy.reconcile(IJavaScriptUnit.NO_AST, true, owner, null);
        } finally {
            copy.discardWorkingCopy();
        }
        // stopTimer is valid, so the only reported message is the one for fooBar; reported is read
        // after the copy is discarded.
        assertEquals(List.of("The function fooBar() is undefined for the type __mwl"), reported);
    }
}
