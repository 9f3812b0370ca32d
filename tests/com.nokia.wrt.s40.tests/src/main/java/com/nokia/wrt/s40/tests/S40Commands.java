/*
 * Executes commands through the workbench handler service with an evaluation context whose current
 * selection is one given resource, so the handler's enablement check and its work see that
 * resource. Also reads the command-state source variable that the preview commands publish.
 */
package com.nokia.wrt.s40.tests;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.ISourceProviderService;

/** Runs a command of com.nokia.wrt.s40 as its menu item does, with a resource selected. */
final class S40Commands {

	private S40Commands() {
	}

	/**
	 * The snapshot is taken without the workbench's own selection, and the given resource is then
	 * added as the current selection. A disabled handler makes executeCommandInContext throw
	 * NotEnabledException, which CommandEnablementTest expects. The handler's result is returned
	 * unchanged.
	 */
	static Object execute(String commandId, IResource selected) throws Exception {
		IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		IEvaluationContext context = handlers.createContextSnapshot(false);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(selected));
		return handlers.executeCommandInContext(
				new ParameterizedCommand(commands.getCommand(commandId), null), null, context);
	}

	/** The value of the preview commands' source variable com.nokia.wrt.commandstate.active. */
	static Object commandState() {
		// The variable is read from the current state of the source provider registered under that
		// name. The tests compare the value with the strings ENABLED and DISABLED.
		String name = "com.nokia.wrt.commandstate.active";
		return PlatformUI.getWorkbench().getService(ISourceProviderService.class).getSourceProvider(name)
				.getCurrentState().get(name);
	}
}
