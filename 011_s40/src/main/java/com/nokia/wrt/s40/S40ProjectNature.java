/*
 * Adds the S40 builder to a project's build spec when the nature is configured, and removes it
 * when the nature is deconfigured. Both methods read the project's description, edit its command
 * array and write it back with setDescription. The project must therefore be set through
 * setProject before either method is called.
 */
package com.nokia.wrt.s40;

import com.nokia.wrt.s40.project.S40PreviewBuider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Nature of Series 40 web app projects (id com.nokia.wrt.s40.S40ProjectNature). It attaches the S40
 * validation builder to the project.
 */
public class S40ProjectNature implements IProjectNature {

	public static final String NATURE_ID = "com.nokia.wrt.s40.S40ProjectNature"; //$NON-NLS-1$

	private IProject project;

	public void configure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		ICommand[] commands = desc.getBuildSpec();
		// A builder already in the spec ends configure without writing anything, so configuring
		// twice never adds a second command.
		for (ICommand command : commands) {
			if (S40PreviewBuider.BUILDER_ID.equals(command.getBuilderName())) {
				return;
			}
		}
		// The new command goes last. A spec of two commands becomes three, with the S40 builder at
		// index 2 and the existing builders in their old order ahead of it.
		ICommand[] newCommands = new ICommand[commands.length + 1];
		System.arraycopy(commands, 0, newCommands, 0, commands.length);
		ICommand command = desc.newCommand();
		command.setBuilderName(S40PreviewBuider.BUILDER_ID);
		newCommands[commands.length] = command;
		desc.setBuildSpec(newCommands);
		project.setDescription(desc, null);
	}

	public void deconfigure() throws CoreException {
		IProjectDescription desc = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>();
		// Every command with the builder id is dropped, duplicates included, and the others keep
		// their order. If none matches, the unchanged spec is still written back.
		for (ICommand command : desc.getBuildSpec()) {
			if (!S40PreviewBuider.BUILDER_ID.equals(command.getBuilderName())) {
				commands.add(command);
			}
		}
		desc.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(desc, null);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
