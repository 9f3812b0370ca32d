package com.nokia.wt.designer.dnd;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.jst.pagedesigner.editors.palette.IDropSourceData;

/**
 * This GEF request carries the dropped text, the drop location and a tag-creation provider. All
 * three are entries in the extended data map under fixed keys.
 */
public class TextDropRequest extends Request implements DropRequest {
    /**
     * The request type for Text Drop operations.
     */
    public static final String REQ_TEXT_DROP = "Text Drop";  
    
    private static final String DROP_TEXT = "DropText";
    /**
     * Any code that reads the provider from the extended data must use this exact key string.
     */
    private static final String DROP_SOURCE_DATA = "TagToolPaletteEntry";
    /**
     * The location of the Drop operation.
     */
    public static final String LOCATION = "location";    
    
    public TextDropRequest() {
        super(REQ_TEXT_DROP);
    }
    
    /**
     * Returns the location of the Drop operation.
     */
    @Override
    public Point getLocation() {
        // Returns null until setLocation has been called.
        return (Point)getExtendedData().get(LOCATION);
    }
    
    /**
     * Sets the location of the Drop operation.
     * @param location The mouse location of the drop.
     */
    public void setLocation(Point location) {
        getExtendedData().remove(LOCATION);
        getExtendedData().put(LOCATION, location);
    }
    
    public void setText(String text) {
        getExtendedData().remove(DROP_TEXT);
        getExtendedData().put(DROP_TEXT, text);
    }
    
    public String getText() {
        // Returns null until setText is called, or when the dropped data was not a String.
        return (String)getExtendedData().get(DROP_TEXT);
    }
    
    public void setTagCreationProvider(IDropSourceData creationProvider) {
        getExtendedData().remove(DROP_SOURCE_DATA);
        getExtendedData().put(DROP_SOURCE_DATA, creationProvider);        
    }
    
    public IDropSourceData getTagCreationProvider() {
        return (IDropSourceData)getExtendedData().get(DROP_SOURCE_DATA);
    }
}
