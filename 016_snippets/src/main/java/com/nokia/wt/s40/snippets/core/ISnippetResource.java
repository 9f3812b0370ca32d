package com.nokia.wt.s40.snippets.core;

/**
 * Representation of a resource that is required by a snippet. 
 */
public interface ISnippetResource {

    /**
     * Resource type. Type should be used to determine which resource
     * provider (and then injector) should manipulate the resource.
     * @return type id
     */
    public String getType();
    
    /**
     * Resource name. Name should be the name of the resource as it
     * was generated to the S40 resource database.
     * @return resource name
     */
    public String getResName();
    
    /**
     * Resource id. Id should correspond to the generic ISnippetItem 
     * id if possible.
     * @return resource id
     */
    public String getId();
    
}
