// Part of the XML DOM stand-in: the IDOMNode members every node class shares, on its NodeInfo.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;

/**
 * Puts the node members on NodeInfo; getAdapterFor returns an added adapter, else asks the owning
 * model's registered factory for the type, else null.
 */
interface SourceNode extends IDOMNode, AbstractAdapterFactory.AdapterHolder {

	NodeInfo info();

	default IDOMModel getModel() {
		Document document = this instanceof Document ? (Document) this : getOwnerDocument();
		return document instanceof DocumentImpl ? ((DocumentImpl) document).model : null;
	}

	default int getStartOffset() {
		return info().start;
	}

	default int getEndOffset() {
		return info().end;
	}

	default INodeAdapter getAdapterFor(Object type) {
		INodeAdapter adapter = info().getAdded(type);
		IDOMModel model = getModel();
		if (adapter == null && model != null) {
			INodeAdapterFactory factory = model.getFactoryRegistry().getFactoryFor(type);
			if (factory != null) {
				adapter = factory.adapt(this);
			}
		}
		return adapter;
	}

	default INodeAdapter getAddedAdapterFor(Object type) {
		return info().getAdded(type);
	}

	default void addAdapter(INodeAdapter adapter) {
		info().add(adapter);
	}

	default void removeAdapter(INodeAdapter adapter) {
		info().remove(adapter);
	}
}
