package com.nokia.wt.s40.snippets.internal.palette;

import com.nokia.wt.s40.snippets.SnippetConstants;
import com.nokia.wt.s40.snippets.core.ISnippetResource;
import com.nokia.wt.s40.snippets.internal.util.S40SnippetProviderManager;

import java.util.Iterator;

import org.eclipse.wst.common.snippets.core.ISnippetVariable;
import org.eclipse.wst.common.snippets.internal.Logger;
import org.eclipse.wst.common.snippets.internal.SnippetDefinitions;
import org.eclipse.wst.common.snippets.internal.palette.ModelFactoryForUser;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteDrawer;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * S40 extension for the ModelFactoryForUser. 
 * 
 * The major changes are the creation and model related functionality
 * for the S40 specific elements. Also includes support for older files,
 * if automatic format migration is possible.
 * 
 */
public class S40ModelFactoryForUser extends ModelFactoryForUser {

    /** Singleton instance */
    private static S40ModelFactoryForUser instance = null;

    /**
     * Get singleton instance
     * @return S40ModelFactoryForUser singleton instance
     */
    public static synchronized S40ModelFactoryForUser getInstance() {
        // Lazy creation is guarded by the class lock, so concurrent callers all get the same
        // instance.
        if (instance == null) instance = new S40ModelFactoryForUser();
        return instance;
    }

    protected void addChild(SnippetDefinitions root, Element child) {
        // Elements without an id make createItem return null and are skipped, so they are never
        // added to the definitions.
        S40SnippetPaletteItem item = createItem(child);
        if (item != null) {
            assignSource(item, root, child);
            root.getItems().add(item);
            if (Logger.DEBUG_DEFINITION_PERSISTENCE)
                System.out.println("Plug-in reader creating item " + item.getId());
        }
    }
    
    /**
     * Create a new ISnippetResource from input object
     * @param source the object to create snippet from
     * @return an ISnippetResource representing the resource or null if creation not possible
     */
    public ISnippetResource createResource(Object source) {
        // A non-Element source is not rejected here; it yields a SnippetResource with no
        // properties set.
        if (source == null) return null;
        SnippetResource res = new SnippetResource();
        setProperties(res, source);
        return res;
    }

    protected void connectItemsAndCategories(SnippetDefinitions root) {
        
        Iterator cats = root.getCategories().iterator();
        while (cats.hasNext()) {
            SnippetPaletteDrawer category = (SnippetPaletteDrawer) cats.next();
            // Drawers are emptied first so that calling this again rebuilds the children instead
            // of adding every item twice.
            category.getChildren().clear();
        }
        
        Iterator items = root.getItems().iterator();
        while (items.hasNext()) {
            SnippetPaletteItem item = null;
            Object next = items.next();
            // Both branches only cast. Plain palette items are accepted too, and any other type
            // fails with a ClassCastException.
            if (next instanceof S40SnippetPaletteItem) {
                item = (S40SnippetPaletteItem) next;
            } else {
                item = (SnippetPaletteItem) next;
            }
            
            SnippetPaletteDrawer parentCategory = (SnippetPaletteDrawer) root.getCategory(item
                    .getCategoryName());
            if (parentCategory != null) {
                parentCategory.add(item);
            } else {
                Logger.log(Logger.WARNING, "Rejecting item " + item.getId()
                        + " in missing category " + item.getCategoryName());
                // This removes the item from the root's item list, not just from the drawer, so an
                // item whose category is missing is dropped from the definitions.
                items.remove();
            }
        }

    }
    
    private Object[] nodesToArray ( NodeList list )
    {
        // Copies the live NodeList into an array in the order of the list, for createVariables.
        Object[] objs = new Object[ list.getLength() ];

        for ( int i = 0; i < list.getLength(); ++i )
            objs[ i ] = list.item( i );

        return objs;
    }
    
    /**
     * Set the properties for a SnippetPaletteItem from an input object.
     * @param item the item to set the properties for
     * @param source the object the item properties are read from
     */
    protected void setProperties ( S40SnippetPaletteItem item, Object source ) {
        // Non-Element sources leave the item with only its id and the empty description set in
        // createItem.
        if ( !( source instanceof Element ) )
            return;

        Element element = (Element) source;

        setProperty( item, "category", element.getAttribute( "category" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        setProperty( item, "class", element.getAttribute( "class" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        setProperty( item, "editorclass", element.getAttribute( "editorclass" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        setProperty( item, "smallicon", element.getAttribute( "smallicon" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        setProperty( item, "id", element.getAttribute( "id" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        setProperty( item, "label", element.getAttribute( "label" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        setProperty( item, "largeicon", element.getAttribute( "largeicon" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        
        
        // S40 specific
        setProperty( item, "snippetProvider", element.getAttribute("snippetProvider") );

        NodeList children = element.getChildNodes();
        // Several variable and resource children add up, one per element. Description and content
        // are set once for each matching child.
        for ( int i = 0; i < children.getLength(); i++ ){
            if ( children.item( i ).getNodeName().equals( "description" ) ) { //$NON-NLS-1$
                setProperty( item, "description", createDescription( element ) ); //$NON-NLS-1$
            } else if ( children.item( i ).getNodeName().equals( "content" ) ) { //$NON-NLS-1$
                setProperty( item, "content", createContent( element ) ); //$NON-NLS-1$
            } else if ( children.item( i ).getNodeName().equals( "variables" ) ) { //$NON-NLS-1$
                // All child nodes of the variables element are passed on, text nodes included.
                Iterator varIter = createVariables( nodesToArray( children.item( i ).getChildNodes() ) )
                        .iterator();
                while ( varIter.hasNext() )
                    item.addVariable( (ISnippetVariable) varIter.next() );
            } else if ( children.item( i ).getNodeName().equals( "variable" ) ) { //$NON-NLS-1$
                ISnippetVariable var = createVariable( children.item( i ) );
                if ( var != null )
                    item.addVariable( var );
            } else if ( children.item( i ).getNodeName().equals( "resource" ) ) { //$NON-NLS-1$
                ISnippetResource res = createResource( children.item( i ) );
                if ( res != null )
                    item.addResource( res );
            } 
        }
    }
    
    /**
     * Set the properties for a SnippetResource from an input object. 
     * 
     * @param resource Resource to be updated with properties
     * @param source Properties are read from source object
     */
    protected void setProperties ( SnippetResource resource, Object source ) {
        if ( !( source instanceof Element ) )
            return;

        Element element = (Element) source;
        
        // The property keys from SnippetConstants are the same strings as the attribute names read
        // here.
        setProperty( resource, SnippetConstants.RESOURCE_TYPE, element.getAttribute( "type" ) ); //$NON-NLS-1$
        setProperty( resource, SnippetConstants.RESOURCE_NAME, element.getAttribute( "name" ) ); //$NON-NLS-1$
        setProperty( resource, "id", element.getAttribute( "id" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Set property of a {@link SnippetResource}.
     * 
     * @param resource The resource to set the property for
     * @param property The name of the property
     * @param value The value to assign for the property
     */
    protected void setProperty ( SnippetResource resource,
            String property,
            Object value ) {
        // A null property name is ignored. Any other name that does not match type, id or name is
        // also dropped without notice.
        if ( property == null )
            return;

        // A null value is stored as an empty string, so the resource getters return "" rather than
        // null.
        if ( value == null )
            value = ""; //$NON-NLS-1$

        if ( property.equals( SnippetConstants.RESOURCE_TYPE ) )
            resource.setType( value.toString() );
        else if ( property.equals( "id" ) )
            resource.setId( value.toString() );
        else if ( property.equals( SnippetConstants.RESOURCE_NAME ) )
            resource.setName( value.toString() );
    }

    @Override
    public S40SnippetPaletteItem createItem ( Object source ) {
        String id = getID( source );
        // An item needs a non-empty id. Returning null is the signal addChild uses to skip the
        // element.
        if ( id == null || id.length() == 0 )
            return null;

        S40SnippetPaletteItem item = new S40SnippetPaletteItem( id );
        // The description defaults to "" so that an element without a description child does not
        // leave it null.
        item.setDescription( "" ); //$NON-NLS-1$
        setProperties( item, source );
        // Migration runs after parsing, so it sees the values read from the element.
        migrate50to51( item );

        return item;
    }

    protected void setProperty ( SnippetPaletteItem item, String property, Object value ) {
        if ( property == null )
            return;

        // Null becomes "" here too. Unmatched properties such as id, label, icons and description
        // go to setEntryProperty.
        if ( value == null )
            value = ""; //$NON-NLS-1$

        // Parse properties and set them to SnippetItem.
        if ( property.equals( "category" ) ) //$NON-NLS-1$
            item.setCategoryName( value.toString() );

        else if ( property.equals( "class" ) ) //$NON-NLS-1$
            item.setClassName( value.toString() );

        else if ( property.equals( "content" ) ) //$NON-NLS-1$
            item.setContentString( value.toString() );

        else if ( property.equals( "editorclass" ) ) //$NON-NLS-1$
            item.setEditorClassName( value.toString() );

        // S40 specific
        else if ( property.equals( "snippetProvider" ) )
            item.setProvider( S40SnippetProviderManager.findProvider( value.toString() ) );

        else
            setEntryProperty( item, property, value );
    }

    /**
     * Get the singleton instance
     * @return the S40ModelFactoryForUser singleton instance
     */
    public static synchronized ModelFactoryForUser getModelFactory() {
        // Returns the same singleton as getInstance, typed as the base factory.
        return getInstance();
    }
    
}
