/*
 * A snippet palette item that also keeps an ordered list of resources. The customizer dialog walks
 * getResources to copy each resource file between the item's config location and a zip archive. It
 * also carries two public lists of resource paths.
 */
package com.nokia.wt.s40.snippets.internal.palette;

import com.nokia.wt.s40.snippets.core.IS40SnippetItem;
import com.nokia.wt.s40.snippets.core.ISnippetResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;

public class S40SnippetPaletteItem extends SnippetPaletteItem implements
		IS40SnippetItem {

	protected List fResources;
	public List<String> addedResourcePaths = new ArrayList<String>();
	public List<String> removedResourcePaths = new ArrayList<String>();

	public S40SnippetPaletteItem(String label) {
		super(label);
		fResources = new ArrayList(0);
	}

	public void addResource(ISnippetResource resource) {
		fResources.add(resource);
	}

	/**
	 * Returns a new array, so changes to it do not alter the item's own list.
	 */
	public ISnippetResource[] getResources() {
		return (ISnippetResource[]) fResources
				.toArray(new ISnippetResource[fResources.size()]);
	}

	public void removeResource(ISnippetResource resource) {
		fResources.remove(resource);
	}

	/**
	 * Replaces the list rather than clearing it; a null array throws NullPointerException.
	 */
	protected void setResources(ISnippetResource[] resources) {
		fResources = new ArrayList(resources.length);
		fResources.addAll(Arrays.asList(resources));
	}
}
