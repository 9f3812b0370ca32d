// Part of the XML DOM stand-in: what a model node keeps besides its DOM state: its range in the document,
// the source text it was parsed from (kept while the node is unchanged) and its adapters.
package org.eclipse.wst.xml.core.internal.document;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

final class NodeInfo {

	/** Current range in the structured document. */
	int start, end;
	/** Source before the node that is no node (a stray end tag), written with it; or null. */
	String leading;
	/** Element: the start tag as written; leaf: its source text. null when it must be made anew. */
	String raw;
	/** Leaf: the data raw stands for. */
	String rawData;
	/** Element: end tag as written ("" when there is none); null when it must be made anew. */
	String endTag;
	/** Element or document: source before the end tag (or the end) that is no node; or null. */
	String trailing;
	/** Element: offset just after the start tag. */
	int startTagEnd;
	/** Element: the start tag ends with "/>". */
	boolean selfClosed;
	/** Attribute: range of the attribute and of its name, relative to the start of the element. */
	int relStart, relNameEnd, relEnd;
	private List<INodeAdapter> adapters;

	INodeAdapter getAdded(Object type) {
		if (adapters != null) {
			for (INodeAdapter adapter : adapters) {
				if (adapter.isAdapterForType(type)) {
					return adapter;
				}
			}
		}
		return null;
	}

	void add(INodeAdapter adapter) {
		if (adapters == null) {
			adapters = new ArrayList<INodeAdapter>(2);
		}
		if (!adapters.contains(adapter)) {
			adapters.add(adapter);
		}
	}

	void remove(INodeAdapter adapter) {
		if (adapters != null) {
			adapters.remove(adapter);
		}
	}

	void notify(INodeNotifier node, int eventType, Object feature, Object oldValue, Object newValue, int pos) {
		if (adapters != null) {
			for (INodeAdapter adapter : new ArrayList<INodeAdapter>(adapters)) {
				adapter.notifyChanged(node, eventType, feature, oldValue, newValue, pos);
			}
		}
	}
}
