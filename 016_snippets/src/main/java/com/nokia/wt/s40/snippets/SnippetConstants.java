package com.nokia.wt.s40.snippets;

/**
 * Constant definitions for the S40 snippet framework. Includes resource provider interface strings
 * etc.
 */
public class SnippetConstants {
    
    /**
     * Resource tag identifier
     */
    public static final String RESOURCE = "resource"; //$NON-NLS-1$
    
    /**
     * Resource type-attribute
     */
    public static final String RESOURCE_TYPE = "type"; //$NON-NLS-1$
    
    /**
     * Resource name-attribute
     */
    public static final String RESOURCE_NAME = "name"; //$NON-NLS-1$
    
    /**
     * Property that helps conversion of s40 snippet models (recreating resource states).
     */
    public static boolean resourcesUpdated = false;
    
}
