// Stand-in for the CSS model of WTP (org.eclipse.wst.css.core): the parsed style sheet of a .css file's
// structured document (the file buffer the text editor shares). Each edit made through the model is
// saved to the file at once; a change of the text by anyone else makes the sheet be parsed again.
package org.eclipse.wst.css.core.internal.document;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.wst.css.core.internal.event.ICSSStyleListener;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSDocument;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.sse.core.internal.model.AbstractStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class CSSModelImpl extends AbstractStructuredModel implements ICSSModel {
    private final List<ICSSStyleListener> listeners = new ArrayList<ICSSStyleListener>();
    private CSSStyleSheetImpl sheet;
    private boolean editing;
    private final IDocumentListener textListener = new IDocumentListener() {
        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        public void documentChanged(DocumentEvent event) {
            if (!editing) {
                sheet = null;
                fire();
            }
        }
    };

    public CSSModelImpl(IStructuredDocument document, String baseLocation, IFile file) {
        super(document, baseLocation, file);
        document.addDocumentListener(textListener);
    }

    public ICSSDocument getDocument() {
        if (sheet == null) {
            sheet = new CSSStyleSheetImpl(this);
        }
        return sheet;
    }

    void textChanged(int s, int e, String insert) {
        editing = true;
        try {
            getStructuredDocument().replace(s, e - s, insert);
            save();
        } catch (Exception ex) {
            ILog.of(CSSModelImpl.class).error(getBaseLocation(), ex);
        } finally {
            editing = false;
        }
        fire();
    }

    private void fire() {
        for (ICSSStyleListener l : new ArrayList<ICSSStyleListener>(listeners)) {
            l.styleUpdate(this);
        }
    }

    public void addStyleListener(ICSSStyleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStyleListener(ICSSStyleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void dispose() {
        getStructuredDocument().removeDocumentListener(textListener);
        super.dispose();
    }
}
