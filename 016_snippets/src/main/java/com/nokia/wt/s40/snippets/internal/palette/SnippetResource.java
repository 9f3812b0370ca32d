/*
 * Holds a snippet resource's id, type and name as mutable fields set one by one after
 * construction, with the type falling back to the id.
 */
package com.nokia.wt.s40.snippets.internal.palette;

import com.nokia.wt.s40.snippets.core.ISnippetResource;

public class SnippetResource implements ISnippetResource {

	protected String fId;
	protected String fType;
	protected String fResName;
	
	public SnippetResource() {
		super();
	}
	
	public void setId(String id) {
		fId = id;
	}
	
	public void setType(String type) {
		fType = type;
	}

	public void setName(String name) {
		fResName = name;
	}
	
	public String getId() {
		return fId;
	}

	/**
	 * @return the type, or the id when no type is set
	 */
	public String getType() {
		// An empty type counts as unset too, so type "" with id "img" yields "img".
		if ( fType==null || fType.length()==0 ) {
			return fId;
		} else {
			return fType;
		}
	}
	
	public String getResName() {
		return fResName;
	}

}
