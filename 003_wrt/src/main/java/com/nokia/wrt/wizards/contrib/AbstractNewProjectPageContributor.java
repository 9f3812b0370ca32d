package com.nokia.wrt.wizards.contrib;

import com.nokia.wrt.core.util.MessageManager;

import java.util.Map;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * A section of the new project page supplied by a wizard contributor.
 */
public abstract class AbstractNewProjectPageContributor {

	/**
	 * Receives the NewProjectPage before createContributorContents.
	 */
	public abstract void setParent(Object parent);

	public abstract void createContributorContents(Composite container);

	/**
	 * Called for every modify or selection event of the page and of the contributed widgets.
	 */
	public abstract void widgetModified(TypedEvent e);

	/**
	 * @return a message to show on the page, or null when the section is valid
	 */
	public abstract MessageManager validate();

	/**
	 * @return the template values of this section
	 */
	public abstract Map<String, Object> getPageValues();
}
