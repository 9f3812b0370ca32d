/*
 * Edits one workspace HTML file in a graphical designer. init accepts only file inputs, takes the
 * shared structured model for edit and adds two listeners that report dirty changes.
 * createPartControl must come after init, since it builds the viewer on that model, registers the
 * S40 style adapter factory, loads the page's per-resolution style sheets and sets the viewer
 * contents. Saving writes the model, and dispose removes the document listener and releases the
 * model. The part also supplies a tabbed Properties page under its own contributor id and hands
 * out its viewer as the GraphicalViewer adapter.
 */
package com.nokia.wt.designer.editor;

import com.nokia.wt.designer.Activator;
import com.nokia.wt.designer.dnd.TextDropTargetListener;
import com.nokia.wt.designer.parts.DStyleSheetManager;
import com.nokia.wt.designer.parts.DesignerModel;
import com.nokia.wt.designer.parts.S40CSSStyleAdapterFactory;
import com.nokia.wt.designer.parts.S40HTMLEditPartsFactory;
import com.nokia.wt.designer.viewer.S40HTMLGraphicalViewer;

import java.util.EventObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * The designer editor of an HTML file: the page in the phone frame (S40HTMLGraphicalViewer), text
 * drops, the S40 styles, and the Attributes and Style tabs of the Properties view.
 */
public class DesignerEditor extends EditorPart implements ITabbedPropertySheetPageContributor {

    public static final String ID = "com.nokia.wt.designer.editor"; //$NON-NLS-1$

    private final DefaultEditDomain editDomain = new DefaultEditDomain(this);
    private IDOMModel model;
    private S40HTMLGraphicalViewer viewer;
    /** Edits of the Style and Attributes tabs change the page outside the command stack. */
    private final IDocumentListener dirtyListener = new IDocumentListener() {
        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        public void documentChanged(DocumentEvent event) {
            firePropertyChange(PROP_DIRTY);
        }
    };

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Only a file input has a workspace file to build a structured model from, so other inputs
        // refuse to open.
        if (!(input instanceof IFileEditorInput)) {
            throw new PartInitException(input.getName());
        }
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        try {
            // getModelForEdit hands out a shared model counted per caller; the matching
            // releaseFromEdit is in dispose.
            model = (IDOMModel) StructuredModelManager.getModelManager().getModelForEdit(((IFileEditorInput) input).getFile());
        } catch (Exception e) {
            throw new PartInitException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, input.getName(), e));
        }
        if (model == null) {
            throw new PartInitException(input.getName());
        }
        // Any command stack change makes the workbench ask isDirty again.
        editDomain.getCommandStack().addCommandStackListener(new CommandStackListener() {
            public void commandStackChanged(EventObject event) {
                firePropertyChange(PROP_DIRTY);
            }
        });
        model.getStructuredDocument().addDocumentListener(dirtyListener);
    }

    public void createPartControl(Composite parent) {
        viewer = new S40HTMLGraphicalViewer(this);
        viewer.createControl(parent);
        viewer.setEditDomain(editDomain);
        viewer.setRootEditPart(new ScalableRootEditPart());
        viewer.setEditPartFactory(new S40HTMLEditPartsFactory(null));
        viewer.addDropTargetListener(new TextDropTargetListener(viewer));
        // The adapter factory and the style sheets are set up before setContents, which creates
        // the edit parts for the document.
        model.getFactoryRegistry().addFactory(S40CSSStyleAdapterFactory.getInstance());
        DesignerModel designerModel = new DesignerModel(model.getDocument());
        DStyleSheetManager.getInstance().loadStyleSheetsforModel(designerModel);
        viewer.setContents(designerModel);
        // With the viewer as selection provider, the tabbed Properties page follows what is
        // selected in the designer.
        getSite().setSelectionProvider(viewer);
    }

    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * Dirty state is read from the model rather than the command stack, so edits made only through
     * the document also count.
     */
    public boolean isDirty() {
        return model != null && model.isDirty();
    }

    /**
     * A failed save is only logged; the dirty event still fires so the workbench reads the model's
     * state again.
     */
    public void doSave(IProgressMonitor monitor) {
        try {
            model.save();
        } catch (Exception e) {
            Activator.log(e);
        }
        firePropertyChange(PROP_DIRTY);
    }

    /**
     * Save As is refused, and doSaveAs below does nothing.
     */
    public boolean isSaveAsAllowed() {
        return false;
    }

    public void doSaveAs() {
    }

    public void dispose() {
        super.dispose();
        // model is still null when init failed before getting it; the listener comes off before
        // the model is released.
        if (model != null) {
            model.getStructuredDocument().removeDocumentListener(dirtyListener);
            model.releaseFromEdit();
        }
    }

    public String getContributorId() {
        return ID;
    }

    /**
     * A new tabbed page is built on each request; the ID returned as contributor id ties it to the
     * tabs declared for this editor.
     */
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IPropertySheetPage.class) {
            return adapter.cast(new TabbedPropertySheetPage(this));
        }
        if (adapter == GraphicalViewer.class) {
            return adapter.cast(viewer);
        }
        return super.getAdapter(adapter);
    }
}
