package com.nokia.wt.s40.snippets.core;

import org.eclipse.wst.common.snippets.core.ISnippetItem;

/**
 * S40 specific extension of ISnippetItem.
 */
public interface IS40SnippetItem extends ISnippetItem {

    /**
     * Get required resources
     * @return list of resources
     */
    public ISnippetResource[] getResources();
    
}
