// Stand-in for WTP Snippets' SnippetVariable: a named value of a snippet, with a default.
package org.eclipse.wst.common.snippets.internal.palette;

import org.eclipse.wst.common.snippets.core.ISnippetVariable;

public class SnippetVariable implements ISnippetVariable {

	private String fId;
	private String fName;
	private String fDescription;
	private String fDefaultValue;

	public String getId() {
		return fId;
	}

	public void setId(String id) {
		fId = id;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setDescription(String description) {
		fDescription = description;
	}

	public String getDefaultValue() {
		return fDefaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		fDefaultValue = defaultValue;
	}
}
