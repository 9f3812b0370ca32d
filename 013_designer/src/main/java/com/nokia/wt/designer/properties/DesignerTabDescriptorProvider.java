/*
 * Supplies the tabbed property sheet with exactly two tabs, attributes first and style second,
 * whatever the part or selection.
 */
package com.nokia.wt.designer.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.ITabDescriptor;
import org.eclipse.ui.views.properties.tabbed.ITabDescriptorProvider;

public class DesignerTabDescriptorProvider implements
		ITabDescriptorProvider {

	private S40AttributesTabDescriptor _attributesTabDescriptor = new S40AttributesTabDescriptor();
	private StyleTabDescriptor _styleTabDescriptor = new StyleTabDescriptor();

	/**
	 * The array is new on each call, but it always holds the same two descriptors, which are
	 * created once per provider.
	 */
	public ITabDescriptor[] getTabDescriptors(IWorkbenchPart part, ISelection selection) {
		return new ITabDescriptor[] { _attributesTabDescriptor,
				_styleTabDescriptor};
	}
}
