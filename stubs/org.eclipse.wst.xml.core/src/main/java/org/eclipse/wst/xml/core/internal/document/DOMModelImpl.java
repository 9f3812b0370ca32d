// Stand-in for WTP XML's DOM model: parses its structured document into a DOM (again when the text is edited),
// and writes each DOM change back into the text at once, so that editors show it and save() stores it; the
// adapters of the changed nodes are told after the text is written.
package org.eclipse.wst.xml.core.internal.document;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.wst.sse.core.internal.model.AbstractStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MutationEvent;

public class DOMModelImpl extends AbstractStructuredModel implements IDOMModel, EventListener {

	private final DocumentImpl document;
	private final ModelQuery modelQuery;
	private boolean parsing;
	private boolean writing;
	private boolean stale;
	private final List<Object[]> pending = new ArrayList<Object[]>();
	private final IDocumentListener textListener = new IDocumentListener() {
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			if (!writing) {
				stale = true;
			}
		}
	};

	/**
	 * @param html parse as HTML (lower-case names, void and text-only elements, implied end tags)
	 * @param modelQuery the grammar of the document, or null
	 */
	public DOMModelImpl(IStructuredDocument structuredDocument, String baseLocation, IFile file, boolean html,
			ModelQuery modelQuery) {
		super(structuredDocument, baseLocation, file);
		this.modelQuery = modelQuery;
		document = new DocumentImpl(this, html);
		parse();
		structuredDocument.addDocumentListener(textListener);
	}

	/** The DOM, parsed again first if the text was edited since. */
	public IDOMDocument getDocument() {
		if (stale) {
			parse();
		}
		return document;
	}

	public ModelQuery getModelQuery() {
		return modelQuery;
	}

	private void parse() {
		parsing = true;
		document.setMutationEvents(false);
		document.setErrorChecking(false);
		try {
			while (document.getFirstChild() != null) {
				document.removeChild(document.getFirstChild());
			}
			document.info.leading = null;
			document.info.trailing = null;
			new SourceParser(getStructuredDocument().get(), document).parse();
		} finally {
			document.setErrorChecking(true);
			document.setMutationEvents(true);
			parsing = false;
			stale = false;
		}
	}

	public void handleEvent(Event event) {
		if (parsing || !(event instanceof MutationEvent)) {
			return;
		}
		MutationEvent mutation = (MutationEvent) event;
		Node target = (Node) event.getTarget();
		String type = event.getType();
		if ("DOMNodeInserted".equals(type)) { //$NON-NLS-1$
			forgetStartTags(target);
			pending.add(new Object[] { mutation.getRelatedNode(), INodeNotifier.ADD, null, null, target,
					indexOf(target) });
		} else if ("DOMNodeRemoved".equals(type)) { //$NON-NLS-1$
			pending.add(new Object[] { mutation.getRelatedNode(), INodeNotifier.REMOVE, null, target, null,
					indexOf(target) });
		} else if ("DOMAttrModified".equals(type)) { //$NON-NLS-1$
			if (target instanceof ElementImpl) {
				((ElementImpl) target).info.raw = null;
			}
			pending.add(new Object[] { target, INodeNotifier.CHANGE, mutation.getRelatedNode(),
					mutation.getPrevValue(), mutation.getNewValue(), -1 });
		} else if ("DOMCharacterDataModified".equals(type)) { //$NON-NLS-1$
			pending.add(new Object[] { target, INodeNotifier.CHANGE, target, mutation.getPrevValue(),
					mutation.getNewValue(), -1 });
		} else if ("DOMSubtreeModified".equals(type)) { //$NON-NLS-1$
			writeText();
			List<Object[]> changes = new ArrayList<Object[]>(pending);
			pending.clear();
			for (Object[] c : changes) {
				if (c[0] instanceof SourceNode) {
					((SourceNode) c[0]).info().notify((INodeNotifier) c[0], (Integer) c[1], c[2], c[3], c[4],
							(Integer) c[5]);
				}
			}
		}
	}

	private static int indexOf(Node node) {
		int i = 0;
		for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
			i++;
		}
		return i;
	}

	/** Start tags of inserted elements are made anew (they may have changed while out of the document). */
	private static void forgetStartTags(Node node) {
		if (node instanceof ElementImpl) {
			((ElementImpl) node).info.raw = null;
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				forgetStartTags(child);
			}
		}
	}

	/** Replaces the part of the text that differs from the written DOM. */
	private void writeText() {
		IStructuredDocument text = getStructuredDocument();
		String now = new SourceWriter(document.html).write(document);
		String old = text.get();
		if (now.equals(old)) {
			return;
		}
		int start = 0;
		int max = Math.min(now.length(), old.length());
		while (start < max && now.charAt(start) == old.charAt(start)) {
			start++;
		}
		int end = 0;
		while (end < max - start && now.charAt(now.length() - 1 - end) == old.charAt(old.length() - 1 - end)) {
			end++;
		}
		writing = true;
		try {
			text.replace(start, old.length() - end - start, now.substring(start, now.length() - end));
		} catch (BadLocationException e) {
			ILog.of(DOMModelImpl.class).log(new Status(IStatus.ERROR, "org.eclipse.wst.xml.core", e.getMessage(), e)); //$NON-NLS-1$
		} finally {
			writing = false;
		}
	}

	@Override
	protected void dispose() {
		getStructuredDocument().removeDocumentListener(textListener);
		super.dispose();
	}
}
