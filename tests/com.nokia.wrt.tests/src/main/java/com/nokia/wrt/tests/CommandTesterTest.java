/*
 * Evaluates the testers' properties the way a command's enablement expression would. test builds a
 * TestExpression for a property and evaluates it in an EvaluationContext whose default variable is
 * a StructuredSelection of the given objects. Projects with different nature sets, plus one closed
 * project, show which selections enable cloud preview and validation. The handler tester's result
 * is then read back from CommandSourceProvider.
 */
package com.nokia.wrt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nokia.wrt.testers.CommandSourceProvider;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;
import org.junit.jupiter.api.Test;

/**
 * The property testers as commands' expressions call them, with no editor active.
 */
class CommandTesterTest {

    private static boolean test(String property, Object... selected) throws Exception {
        // No arguments and no expected value, so the property's tester must return true; the final
        // true allows plug-in activation.
        TestExpression expression = new TestExpression("com.nokia.wrt.testers", property, null, null, true);
        // Only TRUE counts; FALSE or NOT_LOADED both give false.
        return expression.evaluate(new EvaluationContext(null, new StructuredSelection(selected)))
                == EvaluationResult.TRUE;
    }

    @Test
    void naturesOpenStateAndSelectionDecide() throws Exception {
        IProject s40 = TestProjects.create("testerS40", TestProjects.WRT, TestProjects.S40);
        IProject other = TestProjects.create("testerOther", TestProjects.WRT, TestProjects.S40);
        IProject wrtOnly = TestProjects.create("testerWrt", TestProjects.WRT);
        IProject widget = TestProjects.create("testerWidget", TestProjects.WRT, TestProjects.S40,
                "com.nokia.wrt.WidgetProjectNature");
        IProject closed = TestProjects.create("testerClosed", TestProjects.WRT, TestProjects.S40);
        closed.close(null);

        // A file and a project, both from WRT plus S40 projects, together enable cloud preview.
        assertEquals(true, test("cloudPreviewEnabled", s40.getFile("a.html"), other));
        assertEquals(false, test("cloudPreviewEnabled", wrtOnly));
        assertEquals(false, test("cloudPreviewEnabled", widget));
        assertEquals(false, test("cloudPreviewEnabled", closed));
        // One non-resource element in the selection is enough to disable it.
        assertEquals(false, test("cloudPreviewEnabled", s40, "not a resource"));

        assertEquals(true, test("validateEnabled", wrtOnly, s40));
        assertEquals(false, test("validateEnabled", widget));

        // the handler tester wants one project, and publishes its result as the command state
        assertEquals(true, test("cloudPreviewHandlerEnabled", s40, s40.getFile("a.html")));
        // Two different projects disable the handler tester, while a project with its own file did
        // not.
        assertEquals(false, test("cloudPreviewHandlerEnabled", s40, other));
        ISourceProviderService service = PlatformUI.getWorkbench().getService(ISourceProviderService.class);
        // The published state follows the most recent handler evaluation, the false one just
        // above.
        assertEquals(CommandSourceProvider.DISABLED, service.getSourceProvider(CommandSourceProvider.MY_STATE)
                .getCurrentState().get(CommandSourceProvider.MY_STATE));
    }
}
