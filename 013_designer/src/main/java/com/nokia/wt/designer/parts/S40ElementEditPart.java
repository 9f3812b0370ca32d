/*
 * Edit part that shows one DOM element in the page designer's graphical view, with its figure and
 * its children built from a tag converter rather than from the element itself. setModel stores the
 * element, creates the converter and runs a first conversion, then ties the converted result
 * element back to this part through an EditProxyAdapter. The converter supplies the child models,
 * the result element the figure is built from, and the place where each child figure goes. refresh
 * follows one of two paths. A non-visual element gets a placeholder widget layout. A visual one is
 * re-converted, its new result element is swapped into the DOM and its child parts are brought
 * back in line with the model.
 */
package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.converter.S40DumTagConverter;
import com.nokia.wt.designer.css2.layout.S40CSSFigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jst.jsf.common.ui.internal.logging.Logger;
import org.eclipse.jst.jsf.core.internal.tld.CMUtil;
import org.eclipse.jst.pagedesigner.PDPlugin;
import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.eclipse.jst.pagedesigner.converter.ITagConverter;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.layout.CSSFigure;
import org.eclipse.jst.pagedesigner.css2.layout.CSSWidgetLayout;
import org.eclipse.jst.pagedesigner.css2.style.AbstractStyle;
import org.eclipse.jst.pagedesigner.css2.widget.HiddenProvider;
import org.eclipse.jst.pagedesigner.dnd.internal.LocalDropEditPolicy;
import org.eclipse.jst.pagedesigner.dtmanager.DTManager;
import org.eclipse.jst.pagedesigner.editpolicies.DragMoveEditPolicy;
import org.eclipse.jst.pagedesigner.elementedit.ElementEditFactoryRegistry;
import org.eclipse.jst.pagedesigner.elementedit.IElementEdit;
import org.eclipse.jst.pagedesigner.figurehandler.FigureFactory;
import org.eclipse.jst.pagedesigner.figurehandler.IFigureHandler;
import org.eclipse.jst.pagedesigner.itemcreation.ItemCreationEditPolicy;
import org.eclipse.jst.pagedesigner.parts.EditProxyAdapter;
import org.eclipse.jst.pagedesigner.parts.ElementEditPart;
import org.eclipse.jst.pagedesigner.parts.NonVisualComponentEditPart;
import org.eclipse.jst.pagedesigner.parts.SubNodeEditPart;
import org.eclipse.jst.pagedesigner.ui.preferences.PDPreferences;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class S40ElementEditPart extends ElementEditPart
{
    /**
     * Shared logger, written to when the converter gives no position for a child figure.
     */
    private static Logger _log = PDPlugin.getLogger(S40ElementEditPart.class);
    /**
     * Own model field: getModel returns whatever setModel stored here, so the edit part's model is
     * this value.
     */
    private Object model;
    private Element _elementNode;
    private ITagConverter _tagConverter;

    /**
     * Every call builds a new converter and re-runs conversion, even when the model is unchanged.
     * The model must be an Element, or the cast throws ClassCastException.
     */
    public void setModel( Object model )
    {
        if ( getModel() != model )
        {
            this.model = model;
        }
        _elementNode = (Element)model;
        _tagConverter = getTagConverter(_elementNode);
        // Conversion must run before adaptEditProxy, because the proxy adapter goes on the result
        // element that conversion produces.
        _tagConverter.convertRefresh(null);
        adaptEditProxy();
    }

    public Object getModel()
    {
        return model;
    }
    
    /**
     * Asks the registry on every call for element-specific edit support; the result may be null,
     * and each caller here checks for that.
     */
    public IElementEdit getElementEdit()
    {
        return ElementEditFactoryRegistry.getInstance().createElementEdit(_elementNode);
    }
    
    /**
     * Follows GEF's activation order: register, install policies, notify children, refresh, then
     * rebind connections. Before that it recreates the converter only if none exists, so a
     * converter already made by setModel is reused.
     */
    public void addNotify()
    { 
        if (_tagConverter == null) {
            _tagConverter = getTagConverter(_elementNode);
            _tagConverter.convertRefresh(null);
            adaptEditProxy();
        }

        Object obj = getModel();
        // Registering as an adapter on the model lets DOM change notifications reach this part.
        if (obj instanceof INodeNotifier)
        {
            ((INodeNotifier) obj).addAdapter(this);
        }
        register();
        // Policies are installed before the children are notified and before the first refresh, so
        // both run with the policies in place.
        createEditPolicies();
        List children = getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            EditPart part = (EditPart) children.get(i);
            part.addNotify();
        }
        // Refresh runs after the children's addNotify, so child parts are already registered when
        // figures and children are reconciled.
        refresh();
        List conns = getSourceConnections();
        for (int i = 0; i < conns.size(); i++)
        {
            ((ConnectionEditPart) conns.get(i)).setSource(this);
        }
        conns = getTargetConnections();
        for (int i = 0; i < conns.size(); i++)
        {
            ((ConnectionEditPart) conns.get(i)).setTarget(this);
        }
    }
    
    /**
     * Always returns a new S40DumTagConverter for the node, whatever the element's tag.
     */
    private ITagConverter getTagConverter(Element node)
    {

        
            return new S40DumTagConverter(node);
     }
    
    /**
     * Returns the converter's visual child models first, then one entry per non-visual child,
     * obtained from DTManager with mode 0 against the design destination document. refresh uses
     * these objects as keys to match existing child parts.
     */
    protected List getModelChildren()
    {
        final List children = new ArrayList(_tagConverter
                .getChildModeList());
        // append the converted non-visual children to the model children
        final Iterator it = _tagConverter.getNonVisualChildren().iterator();
        while (it.hasNext())
        {
            Element nonVisualChild = (Element) it.next();
            children.add(DTManager.getInstance().getTagConverter(nonVisualChild,
                    0, getDestDocumentForDesign()));
        }
        return children;
    }



    /**
     * Only the root html element gets a figure styled from its converted result element. Every
     * other element gets an S40CSSFigure with no style set here.
     */
    protected IFigure createFigure()
    {
        CSSFigure cssFigure = null;
        if (getIDOMNode().getNodeName().equals("html"))
        {
            cssFigure = new S40CSSFigure(new HTMLTagStyle(_tagConverter
                    .getResultElement(), new PDPreferences()));
        }
        else
        {
           
            cssFigure = new S40CSSFigure();
        }
        return cssFigure;
    }
    /**
     * Builds the placeholder shown for a non-visual element: the converter's icon, labelled with
     * the host element's local name. For a directive.taglib element the label is taken from its
     * uri attribute, then tagdir. It also sets the provider's CSS style on this part's figure.
     */
    private HiddenProvider createHiddenProvider()
    {
        final Element result = _tagConverter.getHostElement();
        String localName = result.getLocalName();
        String appendString = localName;
        if (localName.equalsIgnoreCase("directive.taglib"))
        {
            appendString = ((IDOMElement) result).getAttribute("uri");
            // A taglib directive falls back from uri to tagdir, and to an empty label when both
            // lookups return null.
            if (appendString == null)
            {
                appendString = ((IDOMElement) result).getAttribute("tagdir");
                if (appendString == null)
                    appendString = "";
            }
        }

        final Image image = _tagConverter.getVisualImage();
        final HiddenProvider provider = new HiddenProvider(image,
                this);

        ((CSSFigure) getFigure()).setCSSStyle(provider.getCSSStyle());
        provider.setLabel(appendString);

        return provider;
    }
    /**
     * Element-specific edit support may handle the change itself; when there is no support, or it
     * returns false, a full refresh runs instead.
     */
    public void refreshModelChange(boolean recursive)
    {
        final IElementEdit support = getElementEdit();
        if (support == null || !support.handleModelChange(_elementNode, this, recursive))
            refresh(recursive);
    }
    /**
     * Refresh this part's figure, its tag converter and its children.
     */
    public void refresh(boolean recursive)
    {
        // Non-visual path: re-convert, replace the layout with a widget layout that draws the
        // hidden provider, and return without reconciling any children.
        if (!_tagConverter.isVisualByHTML())
        {
            _tagConverter.convertRefresh(null);
            ((CSSFigure) getFigure())
                    .setFixedLayoutManager(new CSSWidgetLayout((CSSFigure) getFigure(),
                            createHiddenProvider()));
            return;
        }

        // Existing child parts are indexed by model, and all their figures are detached, so each
        // can be re-added at its new position.
        final Map modelToEditPart = new HashMap();
        final List children = getChildren();
        int childCount = children.size();
        for (int i = 0; i < childCount; i++)
        {
            final EditPart editPart = (EditPart) children.get(i);
            modelToEditPart.put(editPart.getModel(), editPart);
            removeChildVisual(editPart);
        }
        // The old result element and its parent are taken before reconversion, so the new result
        // element can take the old one's place in the DOM tree.
        Element oldEle = _tagConverter.getResultElement();
        Node parent = oldEle.getParentNode();
        _tagConverter.convertRefresh(null);
        if (parent != null)
        {
            parent.replaceChild(_tagConverter.getResultElement(), oldEle);
        }
        // The proxy adapter is attached to the freshly converted result element.
        adaptEditProxy();
        // The figure tree is updated from the old result element to the new one before the
        // children are re-added into it.
        FigureFactory.updateDeepFigure(_tagConverter.getResultElement(), oldEle,
                (CSSFigure) getFigure());
        final List modelObjects = getModelChildren();
        // Non-recursive: a part whose model is still present gets only its figure re-added at the
        // new index. A new model gets a new part, and parts left in the map are removed. Example:
        // old children [A,B], new models [B,C] gives B re-added at 0, C created at 1, and A
        // removed.
        if (recursive == false)
        {
            int modelCount = modelObjects.size();
            for (int i = 0; i < modelCount; i++)
            {
                final Object model = modelObjects.get(i);

                EditPart editPart = (EditPart) modelToEditPart.remove(model);
                if (editPart != null)
                    addChildVisual(editPart, i);
                else
                {
                    editPart = createChild(model);
                    addChild(editPart, i);
                }
            }
            for (final Iterator iter = modelToEditPart.values().iterator(); iter
                    .hasNext();)
            {
                final EditPart part = (EditPart) iter.next();
                removeChild(part);
            }
        }
        else
        {
            // Recursive: every old child part is removed and a new one is created for each model,
            // so the whole subtree is rebuilt.
            for (final Iterator iter = modelToEditPart.values().iterator(); iter
                    .hasNext();)
            {
                final EditPart part = (EditPart) iter.next();
                removeChild(part);
            }
            int modelCount = modelObjects.size();
            for (int i = 0; i < modelCount; i++)
            {
                final Object model = modelObjects.get(i);
                final EditPart editPart = createChild(model);
                addChild(editPart, i);
            }

        }
    }
    /**
     * Applies only when the result element is an IDOMElement. An existing EditProxyAdapter is
     * removed before a new one for this part is added, so the element does not keep an adapter for
     * an old part.
     */
    private void adaptEditProxy()
    {
        Element resultEle = _tagConverter.getResultElement();
        if(resultEle instanceof IDOMElement){
           INodeAdapter adapter = ((IDOMElement)resultEle).getAdapterFor(EditProxyAdapter.class);
            if(adapter != null){
                ((IDOMElement)resultEle).removeAdapter(adapter);
            }
            ((IDOMElement)resultEle).addAdapter(new EditProxyAdapter(this));    
        }
        
        
    }
    /**
     * Delegates to the converter.
     */
    public boolean isWidget()
    {
        return _tagConverter.isWidget();
    }
    /**
     * Check if it is allowed to put text directly inside the node.
     * 
     * @return boolean
     */
    public boolean canHaveDirectTextChild()
    {
        return CMUtil.canHaveDirectTextChild(_elementNode);
    }
    /**
     * Check if the node is resizable, based on ElementEdit or the
     * presence of a style attribute.
     * 
     * @return whether resizable
     */
    public boolean isResizable()
    {
        // A non-visual element is never resizable.
        if (!_tagConverter.isVisualByHTML())
            return false;
        final IElementEdit edit = getElementEdit();
        if (edit != null)
            return edit.isResizable(_elementNode);
        // Without edit support, the element is resizable only if its content-model declaration has
        // a style attribute. An element with no declaration is treated as resizable.
        final CMElementDeclaration decl = CMUtil
                .getElementDeclaration(_elementNode);
        if (decl != null)
        {
            final CMNode ns = decl.getAttributes().getNamedItem("style");
            if (ns != null)
            {
                return true;
            }
            return false;
        }

        return true;
    }
    /**
     * Places the child figure under the figure of the DOM parent the converter chose, which need
     * not be this part's own figure.
     */
    protected void addChildVisual(final EditPart childEditPart, int index)
    {
        boolean figureAdded = false;
        // this is used for placing the figure, not DOM update
        if ((childEditPart instanceof NonVisualComponentEditPart))
        {
            // Non-visual component parts are placed by the superclass at the given index.
            super.addChildVisual(childEditPart, index);
            figureAdded = true;
            return;
        }

        final Node childNode = (Node) childEditPart.getModel();
        IFigure childFigure = ((GraphicalEditPart) childEditPart).getFigure();
        // The converter reports the converted parent node and the index where this child belongs.
        ConvertPosition position = _tagConverter
                .getChildVisualPosition(childNode);
        if (position != null)
        {
            Node parent = position.getParentNode();
            IFigure parentFigure = getFigure(parent);
            if (parentFigure != null)
            {
                parentFigure.add(childFigure, position.getIndex());
                figureAdded = true;
            }

            // Linking the child's style to the parent node's style lets the child's CSS resolve
            // against that parent.
            if (parent instanceof INodeNotifier)
            {
                final ICSSStyle parentStyle = (ICSSStyle) ((INodeNotifier) parent)
                        .getAdapterFor(ICSSStyle.class);
                if (parentStyle != null)
                {
                    final ICSSStyle childStyle = (ICSSStyle) ((INodeNotifier) childNode)
                            .getAdapterFor(ICSSStyle.class);
                    if (childStyle instanceof AbstractStyle)
                        ((AbstractStyle) childStyle).setParentStyle(parentStyle);
                }
            }
            // A sub-node part's own figure node is appended under the converted parent, keeping
            // the converted DOM in step with the figure tree.
            if (childEditPart instanceof SubNodeEditPart)
            {
                Node nodeForFigure = ((SubNodeEditPart) childEditPart)
                        .getNodeForFigure();
                if (nodeForFigure != null)
                    parent.appendChild(nodeForFigure);
            }

        }
        else
            _log.error("getChildVisualPosition() return null");

        // fall back to the content pane when no parent figure was found
        if (!figureAdded)
        {
            // Reached when the position is null, or when the parent node has no figure handler;
            // the figure then goes into the content pane at the original index.
            getContentPane().add(childFigure, index);
        }
    }

    /**
     * Exposes this part's current converter.
     */
    public ITagConverter getTagConvert()
    {
        return _tagConverter;
    }
    /**
     * @see org.eclipse.jst.pagedesigner.parts.NodeEditPart#getNodeForFigure()
     */
    public Node getNodeForFigure()
    {

        // The figure represents the converted result element, not the source element.
        return _tagConverter.getResultElement();

    }
    /**
     * @see org.eclipse.gef.GraphicalEditPart#deactivate()
     */
    public void deactivate()
    {
        // The converter is disposed after the superclass deactivation returns.
        super.deactivate();
        if (_tagConverter != null)
            _tagConverter.dispose();
    }
    /**
     * Finds a node's figure through its IFigureHandler adapter; returns null for non-notifier
     * nodes or nodes without a handler.
     */
    private IFigure getFigure(Node parent)
    {
        if (parent instanceof INodeNotifier)
        {
            IFigureHandler handler = (IFigureHandler) ((INodeNotifier) parent)
                    .getAdapterFor(IFigureHandler.class);
            if (handler != null)
                return handler.getFigure();
        }
        return null;

    }
    /**
     * The two node roles are cleared with null. Element-specific support runs after the default
     * policies, so it can replace them. S40ElementResizableEditPolicy is installed for selection
     * feedback only if nothing else has claimed that role.
     */
    protected void createEditPolicies()
    {
        installEditPolicy(EditPolicy.NODE_ROLE, null);
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);
        installEditPolicy("Local Drop", new LocalDropEditPolicy());
        installEditPolicy("Item Creation",
                new ItemCreationEditPolicy());
        installEditPolicy("Text Drop", new S40TextDropEditPolicy());
        installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new DragMoveEditPolicy());
        final IElementEdit support = getElementEdit();
        if (support != null)
        {
            support.createEditPolicies(this);
        }
        if (getEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE) == null)
            installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
                    new S40ElementResizableEditPolicy());
    }

}
